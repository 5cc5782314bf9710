/*
 * Receipt portions a picture may cover: top, middle, bottom, full or unknown.
 */
package com.velnemex.sdk.core.model.receipt;

public enum ReceiptPart
{
    TOP, MIDDLE, BOTTOM, FULL, UNKNOWN
}
