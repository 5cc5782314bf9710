// Stand-in for mdnsjava (org.xbill.mDNS), which no registry here serves under this package: the
// listener of a DNS-SD browse.
package org.xbill.mDNS;

import org.xbill.DNS.Message;

public interface DNSSDListener {
    void serviceDiscovered(Object id, ServiceInstance service);

    void serviceRemoved(Object id, ServiceInstance service);

    void receiveMessage(Object id, Message message);

    void handleException(Object id, Exception e);
}
