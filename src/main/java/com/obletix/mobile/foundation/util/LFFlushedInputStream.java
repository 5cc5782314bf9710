package com.obletix.mobile.foundation.util;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Works around BitmapFactory.decodeStream failing on network streams whose skip() returns 0
 * before the end: skip reads a byte instead, so a skip stops only at the real end.
 */
public class LFFlushedInputStream extends FilterInputStream {

    public LFFlushedInputStream(final InputStream inputStream) {
        super(inputStream);
    }

    @Override
    public long skip(final long n) throws IOException {
        long totalBytesSkipped = 0L;
        while (totalBytesSkipped < n) {
            long bytesSkipped = in.skip(n - totalBytesSkipped);
            if (bytesSkipped == 0L) {
                if (read() < 0) {
                    break;
                }
                bytesSkipped = 1;
            }
            totalBytesSkipped += bytesSkipped;
        }
        return totalBytesSkipped;
    }
}
