package com.obletix.mobile.foundation.util;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javolution.io.Struct;

/**
 * Wrapper class for {@link javolution.io.Struct}.
 * <p>
 * Uses the outer struct's byte order, or the native order for top-level structs, and resolves the address of the
 * backing buffer through {@link LFJNIUtils}.
 *
 */
public class LFStruct extends Struct {

    @Override
    public ByteOrder byteOrder() {
        // Nested structs take the outer struct's order so one buffer is read with a single byte
        // order. Top-level structs use the platform's native order.
        return (outer() != null) ? outer().byteOrder() : java.nio.ByteOrder.nativeOrder();
    }

    @Override
    public long address() {

        long addr = 0;
        final ByteBuffer thisBuffer = this.getByteBuffer();
        if (thisBuffer != null) {
            addr = LFJNIUtils.getByteBufferAddress(thisBuffer);
        }

        // A missing buffer or an unresolved address throws instead of returning 0.
        if (0 == addr) {
            throw new UnsupportedOperationException();
        }

        return addr;
    }
}
