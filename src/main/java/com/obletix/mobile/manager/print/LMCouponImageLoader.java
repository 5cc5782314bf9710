package com.obletix.mobile.manager.print;

import org.apache.commons.lang.StringUtils;

import java.util.concurrent.Callable;

/**
 * An abstract implementation of the Callable interface that is responsible for
 * downloading a coupon from some source and saving it in a known location.  The callable
 * returns a boolean indicating whether the coupon was successfully downloaded (true), 
 * or not (false).
 */
public abstract class LMCouponImageLoader implements Callable<Boolean> {
    private final long mCouponId;
    private final String mDeviceToken;
    private final String mDestinationPath;
    
    /**
     * Constructs a new coupon image loader (task)
     * @param couponId The coupon ID to download
     * @param deviceToken The device token to associate this coupon with
     * @param destinationPath The path to save the coupon image in.
     * @throws IllegalArgumentException if any argument is invalid.
     */
    public LMCouponImageLoader(long couponId, String deviceToken, String destinationPath) {
        if (couponId < 0) {
            throw new IllegalArgumentException("<couponId> must be >= 0"); 
        }
        
        if (StringUtils.isBlank(deviceToken) || StringUtils.isBlank(destinationPath)) {
            throw new IllegalArgumentException("<deviceToken> and <destinationPath> must not be blank");
        }
        
        mCouponId = couponId;
        mDeviceToken = deviceToken;
        mDestinationPath = destinationPath; 
    }
    
    /**
     * Returns the coupon ID associated with this image loader
     * @return A valid coupon ID
     */
    public long getCouponId() {
        return mCouponId;
    }
    
    /**
     * Returns the device token associated with this image loader
     * @return A valid device token
     */
    public String getDeviceToken() {
        return mDeviceToken;
    }

    /**
     * Returns the destination path associated with this image loader
     * @return A valid file path
     */    
    public String getDestinationPath() {
        return mDestinationPath;
    }    
}
