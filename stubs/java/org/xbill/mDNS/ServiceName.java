// Stand-in for mdnsjava (org.xbill.mDNS), which no registry here serves under this package: a
// DNS-SD service instance name, "<instance>.<_type>.<_proto>.<domain>".
package org.xbill.mDNS;

import org.xbill.DNS.Name;
import org.xbill.DNS.TextParseException;

public class ServiceName {
    private final Name mName;
    private final String mInstance;
    private final Name mServiceTypeName;

    public ServiceName(Name name) throws TextParseException {
        mName = name;
        mInstance = name.getLabelString(0);
        mServiceTypeName = new Name(name, 1);
    }

    /** The instance label, e.g. "Office Printer". */
    public String getInstance() {
        return mInstance;
    }

    /** The service type with its domain, e.g. "_ipp._tcp.local.". */
    public Name getServiceTypeName() {
        return mServiceTypeName;
    }

    /** The service type alone, e.g. "_ipp._tcp". */
    public String getType() {
        return mServiceTypeName.getLabelString(0) + "." + mServiceTypeName.getLabelString(1);
    }

    @Override
    public String toString() {
        return mName.toString();
    }
}
