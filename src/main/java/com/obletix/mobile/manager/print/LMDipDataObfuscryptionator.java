/*
 * Encodes and decodes text with a chained character substitution: each character found in DECODEX
 * becomes its table index, which is combined with the previous output position, a doubled
 * short-key index and one of two digit pairs from the PID string, and the resulting position picks
 * a character of the long key. decode runs the same arithmetic backwards by looking characters up
 * in the long key. Characters outside the tables are copied through unchanged. Both methods call
 * checkState first and rebuild their lookup tables on each call, so no state is kept between
 * calls.
 */
package com.obletix.mobile.manager.print;

import org.apache.commons.lang.StringUtils;
import com.obletix.mobile.manager.shared.encoder.LMCouponsIncEncoderBase;

import java.util.Arrays;
import java.util.Locale;

public class LMDipDataObfuscryptionator extends LMCouponsIncEncoderBase {
    private static final String DECODEX = " abcdefghijklmnopqrstuvwxyz0123456789!$%()+-,-.@;<=>?[]^_{|}~";
    
    public LMDipDataObfuscryptionator(int pid, String shortKey, String longKey) {
        super(pid, shortKey, longKey);
    }
    
    @Override
    public String encode(String data) {
        checkState();

        // Get configured values.
        String pid = getPidString();
        String shortKey = getShortKey();
        String longKey = getLongKey();

        // Configure lookup tables.
        final int[] encodeModulo = new int[256];
        final int[] vob = new int[2];
        int contextSz = pid.length();
        // vob[0] holds the last two digits of the PID string and vob[1] the two before them; a PID
        // string ending in "1234" gives vob[0]=34 and vob[1]=12. The PID string must therefore
        // have at least four characters, all digits in those places, or substring or parseInt
        // throws.
        vob[0] = Integer.parseInt(pid.substring(contextSz - 2, contextSz));
        vob[1] = Integer.parseInt(pid.substring(contextSz - 4, contextSz - 2));
        // -1 marks characters that are not in DECODEX; the loop below copies such characters
        // unchanged and leaves the running position alone.
        Arrays.fill(encodeModulo, -1);
        
        int iVal;
        int kdxLength = DECODEX.length();
        for (int i = 0; i < kdxLength; i++) {
            iVal = DECODEX.charAt(i);
            encodeModulo[iVal] = i;
        }
        
        // Append PID and the encoding key indicator.
        final StringBuilder buffer = new StringBuilder(256);
        // DECODEX has no uppercase letters, so lower-casing here keeps letters encodable instead
        // of passing them through unchanged.
        buffer.append(data.toLowerCase(Locale.US));
        buffer.append(pid);
        String padded = buffer.toString();
        // Short input gets a fixed suffix and is then cut to 19 characters; an 8-character buffer
        // grows to 29 characters and is trimmed back to 19.
        if (buffer.length() < 20) {
            buffer.append(" couponsincproduction");
            padded = StringUtils.left(buffer.toString(), 19);
        }
        
        // Encrypt the data.
        int myEncode;
        int position = 0;
        int length = padded.length();
        int shortKeyLength = shortKey.length();
        String toEncode; 
        final StringBuilder eString = new StringBuilder(256);
        for (int i = 0; i < length; i++) {
            toEncode = padded.substring(i, i + 1);
            iVal = padded.charAt(i); 
            myEncode = encodeModulo[iVal];
            if (myEncode >= 0) {
                int shortKeyChar = shortKey.charAt(i % shortKeyLength);
                int skeyVal = encodeModulo[shortKeyChar] * 2;
                int pidVal = vob[i % 2];
                // The running position makes each output character depend on every encodable
                // character before it, so the same input character can produce different output.
                // For example, position 10 with myEncode 5, skeyVal 8 and pidVal 34 gives 57,
                // reduced modulo the DECODEX length. The long key must be at least that long for
                // the substring call.
                position = (position + myEncode + skeyVal + pidVal) % kdxLength;
                eString.append(longKey.substring(position, position + 1));
            }
            else {
                eString.append(toEncode);
            }
        }
        
        return eString.toString();
    }
    
    @Override
    public String decode(CharSequence obfuscryptedData) {
        checkState();
         
        // Obtain our encoding keys, and prepare tables for lookup.
        final String pid = getPidString();
        final String shortKey = getShortKey();
        final String longKey = getLongKey();
        
        final int[] encodeModulo = new int[256];
        final int[] decodeModulo = new int[256];
        Arrays.fill(encodeModulo, -1);
        Arrays.fill(decodeModulo, -1);
        
        final int[] vob = new int[2];
        vob[0] = Integer.parseInt(StringUtils.right(pid, 2));
        vob[1] = Integer.parseInt(pid.substring(pid.length() - 4, pid.length() - 2));
        
        // build the lookup tables for characters from decodeX and the long key
        final int dxLength = DECODEX.length();
        int myDecode;
        for (int i = 0; i < dxLength; i++) {
            encodeModulo[DECODEX.charAt(i)] = i;
            // Only the first dxLength characters of the long key are indexed, so the long key
            // needs at least that many characters.
            decodeModulo[longKey.charAt(i)] = i;
        }
        
        // now decode those encoded characters.
        int encLast = 0;
        final StringBuilder eString = new StringBuilder();
        int skeyVal;
        int pidVal;
        char toDecode;
        for (int i = 0; i < obfuscryptedData.length(); i++) {
            toDecode = obfuscryptedData.charAt(i);
            final int encThis = decodeModulo[toDecode];
            if (encThis >= 0) {
                skeyVal = encodeModulo[shortKey.charAt(i % shortKey.length())] * 2;
                pidVal = vob[i % 2];
                // Reverses the encode step: encThis is the chained position and encLast the
                // previous one, so their difference minus the same key and PID terms gives back
                // the DECODEX index.
                myDecode = (encThis + (dxLength * 4) - encLast - skeyVal - pidVal) % dxLength;
                
                eString.append(DECODEX.charAt(myDecode));
                // As in encode, the chain advances only on mapped characters; unmapped ones leave
                // encLast unchanged.
                encLast = encThis;
            }
            else {
                eString.append(toDecode);
            }
        }
        
        // Removes a trailing copy of the PID string when the last five decoded characters equal
        // it.
        if (pid.equals(eString.substring(eString.length() - 5))) {
            eString.delete(eString.length() - 5, eString.length());
        }
        
        return eString.toString();
        
    }

}
