/*
 * Holds the pid and the short and long keys for concrete encoders, keeping the pid as a decimal
 * string so subclasses can read it through getPidString without converting it. Subclasses can call
 * checkState before encoding or decoding to reject a negative pid or a missing key.
 */
package com.obletix.mobile.manager.shared.encoder;

import org.apache.commons.lang.StringUtils;

/**
 * Encoder abstract class with pid, longKey, shortKey setter, getter
 */
public abstract class LMCouponsIncEncoderBase implements LMCouponsIncEncoder {

    /**
     * setPid(42) stores "42", and getPid parses it back to 42.
     */
    private String mPid;
    private String mShortKey;
    private String mLongKey;

    /**
     * Default Constructor
     */
    public LMCouponsIncEncoderBase() {
        // Both keys start null, so checkState throws until both setters have been called.
        this(0, null, null);
    }

    /**
     * Constructor
     *
     * @param pid
     * @param shortKey
     * @param longKey
     */
    public LMCouponsIncEncoderBase(final int pid, final String shortKey, final String longKey) {
        setPid(pid);
        setShortKey(shortKey);
        setLongKey(longKey);
    }

    @Override
    public final int getPid() {
        return Integer.valueOf(mPid);
    }

    @Override
    public final void setPid(int pid) {
        mPid = String.valueOf(pid);
    }

    @Override
    public final String getShortKey() {
        return mShortKey;
    }

    @Override
    public final void setShortKey(String shortKey) {
        mShortKey = shortKey;
    }

    @Override
    public final String getLongKey() {
        return mLongKey;
    }

    @Override
    public final void setLongKey(String longKey) {
        mLongKey = longKey;
    }

    /**
     * Retrieve pid as a string
     *
     * @return - pid as a string
     */
    protected final String getPidString() {
        return mPid;
    }

    /**
     * State Checker
     *
     * @throws java.lang.IllegalStateException
     */
    protected void checkState() throws IllegalStateException {
        // A pid of 0 passes, so the default constructor's pid is accepted.
        if (getPid() < 0) {
            throw new IllegalStateException("invalid PID");
        }
        // isBlank rejects null, empty and whitespace-only keys.
        if (StringUtils.isBlank(getShortKey()) ||
                StringUtils.isBlank(getLongKey())) {
            throw new IllegalStateException("invalid short or long key");
        }

    }
}
