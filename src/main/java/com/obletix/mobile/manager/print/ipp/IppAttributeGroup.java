package com.obletix.mobile.manager.print.ipp;

import java.util.Vector;

/**
 * The attributes of one group of an IPP message (operation, job, printer ...), in order.
 */
public class IppAttributeGroup extends Vector<IppAttribute> {

    private final byte mTag;

    public IppAttributeGroup(final byte tag) {
        mTag = tag;
    }

    public byte getTag() {
        return mTag;
    }

    /** The index of the attribute of that name, or -1. */
    public int findAttribute(final String name) {
        for (int i = 0; i < size(); i++) {
            if (name.equals(get(i).getName())) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public synchronized String toString() {
        final StringBuilder sb = new StringBuilder("group 0x").append(Integer.toHexString(mTag));
        for (final IppAttribute attribute : this) {
            sb.append("\n  ").append(attribute);
        }
        return sb.toString();
    }
}
