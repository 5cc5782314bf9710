/*
 * Mutable pair of a receipt state and a flag saying whether the detection resembled the one
 * before. Both fields are public and also have setters.
 */
package com.velnemex.sdk.core.model.receipt;

public class ReceiptDetection
{
    public ReceiptState mReceiptState;
    public boolean mSimilar;

    public ReceiptDetection(ReceiptState state, boolean similar)
    {
        mReceiptState = state;
        mSimilar = similar;
    }

    public ReceiptState getReceiptState()
    {
        return mReceiptState;
    }

    public boolean isSimilar()
    {
        return mSimilar;
    }

    public void setReceiptState(ReceiptState receiptState)
    {
        mReceiptState = receiptState;
    }

    public void setSimilar(boolean similar)
    {
        this.mSimilar = similar;
    }
}
