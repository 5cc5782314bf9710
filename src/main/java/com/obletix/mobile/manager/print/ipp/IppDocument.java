package com.obletix.mobile.manager.print.ipp;

import java.io.InputStream;

/**
 * A document to print: its job name, its MIME type and its bytes.
 */
public class IppDocument {

    private final String mName;
    private final String mFormat;
    private final InputStream mData;

    public IppDocument(final String name, final String format, final InputStream data) {
        mName = name;
        mFormat = format;
        mData = data;
    }

    public String getName() {
        return mName;
    }

    public String getFormat() {
        return mFormat;
    }

    public InputStream getData() {
        return mData;
    }
}
