package com.obletix.mobile.manager.shared.encoder;

/**
 * Common interface for the Coupons Inc encoder
 */
public interface LMCouponsIncEncoder {

    /**
     * Set the affiliate id
     *
     * @param affiliateId the affiliate id
     */
    public void setPid(int affiliateId);

    /**
     * Get the Pid
     *
     * @return the affiliate id
     */
    public int getPid();

    /**
     * Set the short key
     *
     * @param shortKey the short key
     */
    public void setShortKey(String shortKey);

    /**
     * Get the short key
     *
     * @return the short key
     */
    public String getShortKey();

    /**
     * Set the long Key
     *
     * @param longKey the long key
     */
    public void setLongKey(String longKey);

    /**
     * Get the long key
     *
     * @return the long key
     */
    public String getLongKey();

    /**
     * Encrypt the text (a deal ID)
     *
     * @param text - the deal ID
     * @return the deal ID token
     */
    public String encode(String text);

    /**
     * Decrypts the text
     *
     * @param text the encoded text
     * @return the decoded text
     */
    public String decode(CharSequence text);
}
