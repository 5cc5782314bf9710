package com.obletix.mobile.manager.shared.encoder;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Encoder for the CLIP/CouponWeb servers: the UTF-8 text is XORed with the short key followed by
 * the long key, repeated, and carried as Base64 (no line breaks). decode reverses encode.
 */
public class LMCouponsIncClipEncoder extends LMCouponsIncEncoderBase {

    public LMCouponsIncClipEncoder(final int pid, final String shortKey, final String longKey) {
        super(pid, shortKey, longKey);
    }

    @Override
    public String encode(final String text) {
        checkState();
        return Base64.encodeToString(xor(text.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
    }

    @Override
    public String decode(final CharSequence text) {
        checkState();
        return new String(xor(Base64.decode(text.toString(), Base64.DEFAULT)), StandardCharsets.UTF_8);
    }

    private byte[] xor(final byte[] data) {
        final byte[] key = (getShortKey() + getLongKey()).getBytes(StandardCharsets.UTF_8);
        final byte[] out = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            out[i] = (byte) (data[i] ^ key[i % key.length]);
        }
        return out;
    }
}
