package com.obletix.mobile.foundation.model;

/**
 * This class represents a Foundation representation of a generic Error. This error could
 * represent Ad Error, Network Error, or any other type of Error.
 *
 */
public class LFError {
    /**
     * Holds any object; nothing constrains its type, so readers use the typed getter below to
     * check it before use.
     */
    private Object mPayload;

    public LFError() {}

    /**
     * Constructor to initialize with payload.
     * @param payload passed in object to store as payload in this error object.
     */
    public LFError(Object payload) {
        setPayload(payload);
    }

    /**
     * Gets the payload that was stored in this error object. Payload can be anything
     * that the pubs/ads use to initialize this error object.
     *
     * @return passed in payload
     */
    public Object getPayload() {
        return mPayload;
    }

    /**
     * Convenience methods to return the stored payload as an object that is castable to the
     * passed in class object.
     *
     * @param payloadClazz the class object to cast the payload to
     * @param <T> type associated with the clazz passed in
     * @return payload casted to clazz object
     */
    public <T> T getPayload(Class<T> payloadClazz) {
        // Returns null instead of throwing when the class is null, the payload is null, or the
        // payload is not an instance of that class; isInstance is false for null.
        T payload = null;
        if (payloadClazz != null) {
            Object payloadObject = getPayload();
            if (payloadClazz.isInstance(payloadObject)) {
                payload = payloadClazz.cast(payloadObject);
            }
        }
        return payload;
    }

    /**
     * Sets the Error Object's payload
     * @param payload the payload to store
     */
    public void setPayload(final Object payload) {
        mPayload = payload;
    }

    @Override
    public String toString() {
        return "LFError{" +
                "mPayload=" + mPayload +
                '}';
    }
}
