package com.obletix.mobile.manager.print;

import com.obletix.mobile.foundation.util.LFIOUtils;
import org.apache.commons.lang.StringUtils;
import com.obletix.mobile.manager.shared.encoder.LMCouponsIncEncoder;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;
import java.util.Random;

public class LMDipCouponImageLoader extends LMCouponImageLoader {
    private final URL mBaseUrl;
    private final LMCouponsIncEncoder mObfuscryptionator;
    private final String mTransactionIdPrefix;

    /**
     * Constructs a new DIP coupon image loader
     * @param couponId A valid coupon ID
     * @param deviceToken A valid device token
     * @param destinationPath A valid file path
     * @param baseUrl The DIP base URL, cannot be null
     * @param obfuscator Cannot be null, used to generate DIP tokens
     * @param transactionIdPrefix Prefix of the generated transaction IDs, cannot be blank
     * @throws java.lang.IllegalArgumentException if any argument is either null, empty, or blank (in case of
     * <transactionIdPrefix>)
     */
    public LMDipCouponImageLoader(long couponId, String deviceToken,
            String destinationPath, URL baseUrl, LMCouponsIncEncoder obfuscator, 
            String transactionIdPrefix) {
        super(couponId, deviceToken, destinationPath);
        
        if (obfuscator == null || baseUrl == null) {
            throw new IllegalArgumentException("<obfuscator> and <baseUrl> must not be null");
        }
        else if (StringUtils.isBlank(transactionIdPrefix)) {
            throw new IllegalArgumentException("<transactionIdPrefix> must not be blank");
        }
        
        mBaseUrl = baseUrl;
        mObfuscryptionator = obfuscator;
        mTransactionIdPrefix = transactionIdPrefix; 
    }
    
    @Override
    public Boolean call() throws Exception {
        URL imageUrl = getImageUrl();
        InputStream imageInput = null;
        OutputStream fileOutput = null;
        long fileSize = 0;
        
        try {
            imageInput = imageUrl.openStream();
            fileOutput = new BufferedOutputStream(new FileOutputStream(getDestinationPath()));
            fileSize = LFIOUtils.copy(imageInput, fileOutput);
            fileOutput.close();
            fileOutput = null;
        } 
        catch (Exception e) {
           e.printStackTrace();
           throw (e);
        }
        finally {
            if (fileOutput != null) {
                try {
                    fileOutput.close();
                }
                catch (IOException e) {
                    // eat this
                }
            }
            
            if (imageInput != null) {
                try {
                    imageInput.close();
                }
                catch (IOException e) {
                    // eat this
                }
            }
        }
        
        return Boolean.valueOf(0 < fileSize);
    }
    
    private String getTransactionId() {
        String firstThirtyCharsOfDeviceId = StringUtils.left(getDeviceToken(), 30);
        int randomNum = new Random().nextInt(99999999);
        String txId = String.format(Locale.US, "%s_%s_%d", mTransactionIdPrefix, firstThirtyCharsOfDeviceId, randomNum);
        return txId.toLowerCase(Locale.US);
    }
    
    private URL getImageUrl() throws MalformedURLException {
        String transactionId = getTransactionId();
        String input = "c=" + getCouponId() + ",t=" + transactionId + ",h=" + getDeviceToken();
        
        // create the encoded URL string
        String obfuscatedInput = mObfuscryptionator.encode(input);
        String urlStr = mBaseUrl + "/GetPrint.aspx?p=" + mObfuscryptionator.getPid() + 
            "&z=" + obfuscatedInput + "&tr=" + transactionId;
        return new URL(urlStr);
    }
}
