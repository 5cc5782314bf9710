// Stand-in for mdnsjava (org.xbill.mDNS), which no registry here serves under this package: a
// resolved service (its SRV target and port, TXT attributes and addresses).
package org.xbill.mDNS;

import java.net.InetAddress;
import java.util.Map;

public class ServiceInstance {
    private final ServiceName mName;
    private final String mHost;
    private final int mPort;
    private final Map<String, String> mTextAttributes;
    private final InetAddress[] mAddresses;

    public ServiceInstance(ServiceName name, String host, int port, Map<String, String> textAttributes,
                           InetAddress[] addresses) {
        mName = name;
        mHost = host;
        mPort = port;
        mTextAttributes = textAttributes;
        mAddresses = addresses;
    }

    public ServiceName getName() {
        return mName;
    }

    public String getHost() {
        return mHost;
    }

    public int getPort() {
        return mPort;
    }

    public Map getTextAttributes() {
        return mTextAttributes;
    }

    public InetAddress[] getAddresses() {
        return mAddresses;
    }

    @Override
    public String toString() {
        return mName + " at " + mHost + ":" + mPort + " " + mTextAttributes;
    }
}
