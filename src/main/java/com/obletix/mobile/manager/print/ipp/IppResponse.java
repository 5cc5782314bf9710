/*
 * Parses an IPP response from a stream: the header's version, status code and request id, then
 * attributes up to the end-of-attributes tag, each group under the delimiter tag that opened it.
 * Values are decoded the way IppAttribute stores them: Integers, a Vector of members for
 * collections, else raw bytes.
 */
package com.obletix.mobile.manager.print.ipp;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * A decoded IPP response: version, status code, request id and attribute groups.
 */
public class IppResponse {

    private final int mVersion;
    private final int mStatusCode;
    private final int mRequestId;
    private final List<IppAttributeGroup> mGroups = new ArrayList<IppAttributeGroup>();

    public IppResponse(final InputStream stream) throws IOException {
        final DataInputStream in = new DataInputStream(stream);
        mVersion = in.readUnsignedShort();
        mStatusCode = in.readUnsignedShort();
        mRequestId = in.readInt();
        IppAttributeGroup group = null;
        IppAttribute last = null;
        int tag;
        // A tag below 0x10 is a delimiter that opens a new group; the end tag stops the loop, and
        // a stream that ends first raises EOFException from readUnsignedByte.
        while ((tag = in.readUnsignedByte()) != IppTags.END_OF_ATTRIBUTES) {
            if (tag < 0x10) {
                group = new IppAttributeGroup((byte) tag);
                mGroups.add(group);
                // Resetting last keeps a nameless value at the start of a group from joining the
                // previous group's attribute.
                last = null;
                continue;
            }
            final String name = readString(in);
            final Object value = readValue(in, (byte) tag);
            // An empty name marks an additional value of the attribute just read, so a named
            // keyword entry followed by a nameless one becomes one attribute with two values.
            if (name.isEmpty() && last != null) {
                last.getValue().add(value);
            } else if (group != null) {
                last = new IppAttribute((byte) tag, name, one(value));
                group.add(last);
            } else {
                throw new IOException("attribute outside a group");
            }
        }
    }

    /** A first value as the attribute's list of values (a collection is itself a Vector). */
    private static Vector<Object> one(final Object value) {
        final Vector<Object> values = new Vector<Object>();
        values.add(value);
        return values;
    }

    private static String readString(final DataInputStream in) throws IOException {
        final byte[] bytes = new byte[in.readUnsignedShort()];
        in.readFully(bytes);
        return new String(bytes, IppTags.UTF8);
    }

    /** Reads a value; for a collection, the members up to its end, as a Vector. */
    private static Object readValue(final DataInputStream in, final byte tag) throws IOException {
        // The value length is read even for a collection, whose begin entry has an empty value;
        // its members follow.
        final byte[] bytes = new byte[in.readUnsignedShort()];
        in.readFully(bytes);
        if (tag == IppTags.COLLECTION) {
            return readCollection(in);
        }
        // Integer and enum become an int only when exactly four bytes long, boolean only when one
        // byte; other sizes and tags stay as raw bytes.
        if ((tag == IppTags.INTEGER || tag == IppTags.ENUM) && bytes.length == 4) {
            return ((bytes[0] & 0xff) << 24) | ((bytes[1] & 0xff) << 16) | ((bytes[2] & 0xff) << 8) | (bytes[3] & 0xff);
        }
        if (tag == IppTags.BOOLEAN && bytes.length == 1) {
            return (int) bytes[0];
        }
        return bytes;
    }

    private static Vector<IppAttribute> readCollection(final DataInputStream in) throws IOException {
        final Vector<IppAttribute> members = new Vector<IppAttribute>();
        IppAttribute member = null;
        while (true) {
            final byte tag = (byte) in.readUnsignedByte();
            // Each entry's name field is read and dropped, since inside a collection names are
            // empty and member names travel as values.
            readString(in);
            if (tag == IppTags.END_COLLECTION) {
                // The end-collection entry's value is skipped, whatever its length.
                in.skipBytes(in.readUnsignedShort());
                return members;
            }
            // A member-name entry starts a new member: its value is the name, and the member's own
            // tag, empty name and value follow; later nameless values are appended to that member.
            if (tag == IppTags.MEMBER_NAME) {
                final String memberName = readString(in);
                final byte valueTag = (byte) in.readUnsignedByte();
                readString(in);
                member = new IppAttribute(valueTag, memberName, one(readValue(in, valueTag)));
                members.add(member);
            } else if (member != null) {
                member.getValue().add(readValue(in, tag));
            } else {
                throw new IOException("collection value without a member name");
            }
        }
    }

    public int getVersion() {
        return mVersion;
    }

    public int getStatusCode() {
        return mStatusCode;
    }

    public int getRequestId() {
        return mRequestId;
    }

    /** The first group with that delimiter tag, or null. */
    public IppAttributeGroup getGroup(final byte tag) {
        for (final IppAttributeGroup group : mGroups) {
            if (group.getTag() == tag) {
                return group;
            }
        }
        return null;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("IppResponse{status=0x")
                .append(Integer.toHexString(mStatusCode)).append(", request=").append(mRequestId);
        for (final IppAttributeGroup group : mGroups) {
            sb.append('\n').append(group);
        }
        return sb.append('}').toString();
    }
}
