/*
 * Wraps a native memory address and length in a ByteBuffer through JNI, using the library that the
 * static block loads before any native call.
 */
package com.obletix.mobile.foundation.util;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * This class provides utility methods for JNI operations.
 */
public class LFJNIUtils
{
    static
    {
        System.loadLibrary("lffoundation");
    }

    public static ByteBuffer nativeBuffer(long dataAddress, long dataLengthInBytes)
    {
        ByteBuffer buf = nativeBufferPvt(dataAddress, dataLengthInBytes);
        // A non-direct result keeps ByteBuffer's default big-endian order.
        if (buf.isDirect())
        {
            buf.order(ByteOrder.nativeOrder());
        }
        return buf;
    }

    private static native ByteBuffer nativeBufferPvt(long dataAddress, long dataLengthInBytes);

    public static native long getByteBufferAddress(ByteBuffer byteBuffer);
}
