// Stand-in for mdnsjava (org.xbill.mDNS), which no registry here serves under this package: what
// to browse for (service types, record type and class). MulticastDNSService does the work.
package org.xbill.mDNS;

import java.io.Closeable;
import java.io.IOException;

public class Browse implements Closeable {
    final String[] mServiceTypes;
    final int mType;
    final int mDClass;
    volatile boolean mClosed;

    public Browse(String[] serviceTypes, int type, int dclass) {
        mServiceTypes = serviceTypes.clone();
        mType = type;
        mDClass = dclass;
    }

    @Override
    public void close() throws IOException {
        mClosed = true;
    }
}
