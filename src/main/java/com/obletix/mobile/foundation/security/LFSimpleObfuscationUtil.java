package com.obletix.mobile.foundation.security;

import android.util.Base64;

import org.apache.commons.lang.ArrayUtils;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * This utility class provides minimal obfuscation for strings. <p>
 * Utility class can be used to obfuscate strings instead of normal encryption/decryption. Obfuscated
 * strings are output in the form of a URL-safe base64 encoded string.
 */
public class LFSimpleObfuscationUtil
{
    /**
     * Obfuscates a String and then converts it to a URL-safe base64 encoded string. <p>
     * Both the input toObfuscate and obfuscationKey strings should be encoded with the UTF-8 character set. The key 
     * should be the same while encoding and decoding.
     *
     * @param toObfuscate string to obfuscate and then encode into base64
     * @param obfuscationKey string to be used as the key for the internal XOR function
     * @return base64 obfuscated string
     */
    public static String ObfuscateAndBase64Encode(String toObfuscate, String obfuscationKey) 
    {
        String obfuscatedToEncodedString = null;
        
        // Encode the toObfuscate and obfuscationKey to a UTF-8 byte arrays for manipulation/obfuscation
        try 
        {
            byte[] toObfuscateBytes = toObfuscate.getBytes("UTF-8");
            byte[] obfuscationKeyBytes = obfuscationKey.getBytes("UTF-8");
            
            // Obfuscate through rotating the bytes and XOR-ing them with the key
            byte[] obfuscatedData = LFSimpleObfuscationUtil.obfuscate(toObfuscateBytes, obfuscationKeyBytes);
            
            // Base64 encode the obfuscated data and create a String from the encoded byte array
            obfuscatedToEncodedString = Base64.encodeToString(obfuscatedData, Base64.URL_SAFE);
            
        } 
        catch (UnsupportedEncodingException uee)
        {
            // Encoding not supported (UTF-8 should be standard)
        }
        
        return obfuscatedToEncodedString;
    }

    /**
     * Decodes a URL-safe base 64 encoded string and returns its deobfuscated String translation. <p>
     * Assumes a UTF-8 string input and will return a UTF-8 output based on the passed in obfuscationKey. The key 
     * should be the same while encoding and decoding.
     *
     * @param encodedObfuscatedString base64 data to decode and then deobfuscate
     * @param obfuscationKey string to be used as the key for the internal XOR function
     * @return deobfuscated string
     */
    public static String deobfuscateFromBase64EncodedData(String encodedObfuscatedString, String obfuscationKey) 
    {
        String deobfuscatedString = null;
        
        if (null != encodedObfuscatedString)
        {
            try {
                // Base64 decode the encoded obfuscated data to byte array
                byte[] decodedObfuscatedData = Base64.decode(encodedObfuscatedString, Base64.URL_SAFE);
    
                // Encode the obfuscationKey into a UTF-8 byte arrays
                byte[] obfuscationKeyBytes = obfuscationKey.getBytes("UTF-8");
    
                // Deobfuscate through rotating the bytes back and XOR-ing them with the key
                byte[] deobfuscatedData = LFSimpleObfuscationUtil.deobfuscate(decodedObfuscatedData, obfuscationKeyBytes);
    
    
                deobfuscatedString = new String(deobfuscatedData, "UTF-8");
            }
            catch (UnsupportedEncodingException uee)
            {
                // Encoding not supported (UTF-8 should be standard)  
            } 
        }
        
        return deobfuscatedString;
    }
    
    /**
     * Obfuscation method. The bytes are rotated, XOR-ed with the key and rotated again.
     *
     * @param toObfuscate byte array to be obfuscated
     * @param obfuscationKey byte array to provide the obfuscation key
     * @return obfuscated bytes
     */
    public static byte[] obfuscate(byte[] toObfuscate, byte[] obfuscationKey)     
    {
        // Rotate the bytes by 7 positions
        byte[] RotatedData1 = LFSimpleObfuscationUtil.rotate(toObfuscate, 7);
        
        // XOR with the key, then rotate the bytes by 5 positions
        byte[] RotatedData2 = LFSimpleObfuscationUtil.rotate(
                LFSimpleObfuscationUtil.xorWithKey(RotatedData1, obfuscationKey), 5);
        
        return RotatedData2;
    }
    
    /**
     * Deobfuscation method. Reverses the steps of {@link #obfuscate(byte[], byte[])}.
     *
     * @param obfuscatedData byte array to be deobfuscated
     * @param obfuscationKey byte array to provide the deobfuscation key
     * @return deobfuscated bytes
     */
    public static byte[] deobfuscate(byte[] obfuscatedData, byte[] obfuscationKey)
    {
        // Rotate the bytes back by 5 positions
        byte[] RotatedData1 = LFSimpleObfuscationUtil.rotate(obfuscatedData, -5);
        
        // XOR with the key, then rotate the bytes back by 7 positions
        byte[] RotatedData2 = LFSimpleObfuscationUtil.rotate(
                LFSimpleObfuscationUtil.xorWithKey(RotatedData1, obfuscationKey), -7);
        
        return RotatedData2;
    }

    /**
     * Rotates the elements of a byte array by the number of positions specified, as {@link Collections#rotate} does.
     *
     * @param byteData byte array to rotate
     * @param rotationIndexes number of positions to rotate by
     * @return rotated byte array
     */
    public static byte[] rotate(byte[] byteData, int rotationIndexes) 
    {
        // Primitive byte arrays don't support their own Collections.rotate method, thus it has to be boxed as a Byte[]
        Byte[] boxedData = ArrayUtils.toObject(byteData);
        
        // Convert the object byte array to list to do a rotation
        List<Byte> rotationList = Arrays.asList(boxedData);
        Collections.rotate(rotationList, rotationIndexes);
        
        // Convert the list to array to gain direct access
        boxedData = rotationList.toArray(new Byte[0]);
        
        // Only works with primitive byte arrays downstream so rebox the object byte array to a primitive one
        return ArrayUtils.toPrimitive(boxedData);
    }

    /**
     * XOR with a key. The bytes in the dataToXOR are iterated and XOR'd via the key. If the key is shorter then the
     * data, it will start repeating.
     *
     * @param dataToXOR byte array of data to XOR
     * @param key byte array of key to encrypt the Xor'd data
     * @return encrypted byte array
     */
    public static byte[] xorWithKey(byte[] dataToXOR, byte[] key) 
    {
        int dataLength = dataToXOR.length;
        int keyLength = key.length;
        byte[] encoded = new byte[dataLength];

        // Start repeating the key again if data size is longer than size of the key
        for (int i = 0; i < dataLength; i++) 
        {
            int keyIdx = i % keyLength;
            encoded[i] = (byte) (dataToXOR[i] ^ key[keyIdx]);
        }

        return encoded;
    }
}
