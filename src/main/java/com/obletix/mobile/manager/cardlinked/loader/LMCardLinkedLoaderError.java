/*
 * Holds the outcome of a failed card-linked call: the HTTP status, a message and an optional error
 * object, which the loaders here fill with their own error-type enum value so callers can branch
 * on it.
 */
package com.obletix.mobile.manager.cardlinked.loader;

public class LMCardLinkedLoaderError
{
    protected int    mStatusCode;
    protected String mErrorMessage;
    protected Object mErrorObject;

    /**
     * Leaves mErrorObject null; use the three-argument form to attach an error type.
     */
    public LMCardLinkedLoaderError(int statusCode, String errorMessage)
    {
        mStatusCode = statusCode;
        mErrorMessage = errorMessage;
    }

    public LMCardLinkedLoaderError(int statusCode, String errorMessage, Object errorObject)
    {
        this(statusCode, errorMessage);
        mErrorObject = errorObject;
    }

    public int getStatusCode()
    {
        return mStatusCode;
    }

    public void setStatusCode(int statusCode)
    {
        mStatusCode = statusCode;
    }

    public String getErrorMessage()
    {
        return mErrorMessage;
    }

    public void setErrorMessage(String errorMessage)
    {
        mErrorMessage = errorMessage;
    }

    public Object getErrorObject()
    {
        return mErrorObject;
    }

    public void setErrorObject(Object errorObject)
    {
        mErrorObject = errorObject;
    }

    /**
     * Prints e.g. LMCardLinkedLoaderError{mStatusCode=404, mErrorMessage='x',
     * mErrorObject=UNKNOWN}; a null message prints as 'null'.
     */
    @Override
    public String toString()
    {
        final StringBuilder sb = new StringBuilder();
        sb.append("LMCardLinkedLoaderError").append("{");
        sb.append("mStatusCode=").append(mStatusCode);
        sb.append(", mErrorMessage='").append(mErrorMessage).append('\'');
        sb.append(", mErrorObject=").append(mErrorObject);
        sb.append("}");
        return sb.toString();
    }

}
