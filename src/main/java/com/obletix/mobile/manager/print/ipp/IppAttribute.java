package com.obletix.mobile.manager.print.ipp;

import java.util.Vector;

/**
 * One IPP attribute: its value tag, its name and its values. A value is an Integer (integer,
 * boolean and enum tags), a Vector of member IppAttributes (collection tag, 0x34), or the raw
 * bytes of its encoding (every other tag).
 */
public class IppAttribute {

    private final byte mTag;
    private final String mName;
    private final Vector mValue;

    /**
     * @param value one value, or a Vector of values (for a collection, each a Vector of members).
     */
    public IppAttribute(final byte tag, final String name, final Object value) {
        mTag = tag;
        mName = name;
        if (value instanceof Vector) {
            mValue = (Vector) value;
        } else {
            mValue = new Vector(1);
            mValue.add(value instanceof String ? ((String) value).getBytes(IppTags.UTF8) : value);
        }
    }

    public byte getTag() {
        return mTag;
    }

    public String getName() {
        return mName;
    }

    public Vector getValue() {
        return mValue;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder(mName).append(" (0x")
                .append(Integer.toHexString(mTag & 0xff)).append(") =");
        for (final Object value : mValue) {
            sb.append(' ').append(value instanceof byte[] ? new String((byte[]) value, IppTags.UTF8) : value);
        }
        return sb.toString();
    }
}
