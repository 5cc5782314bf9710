package com.obletix.mobile.manager.location;

import com.obletix.mobile.foundation.model.location.LFAddressModel;
import com.obletix.mobile.foundation.model.location.LFMonitoredAddress;
import com.google.android.gms.location.Geofence;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

//  purpose of this class is to marry up the ordered list of LFAddressModel objects to the ordered list of GeoFence objects, so that the location manager can keep it's work lists internally consistent
public class LMGeofenceClientAddresses {
    /**
     * The lists are matched by position: the i-th geofence belongs to the i-th address.
     */
    public List<Geofence> geofences;
    public List<LFAddressModel> addresses;

    public LMGeofenceClientAddresses(List<Geofence> geofences, List<LFAddressModel> addresses) {
        this.geofences = geofences;
        this.addresses = addresses;
    }

    public List<LFMonitoredAddress> getMonitoredAddresses() {
        Iterator<LFAddressModel> addressIterator = addresses.iterator();
        Iterator<Geofence> geofenceIterator = geofences.iterator();
        // The capacity is only a size hint; the result can be shorter than addresses.
        List<LFMonitoredAddress> ret = new ArrayList<LFMonitoredAddress>(addresses.size());
        // Pairing stops at the end of the shorter list. For example, 3 addresses and 2 geofences
        // give 2 monitored addresses; the unmatched address is dropped without notice.
        while (addressIterator.hasNext() && geofenceIterator.hasNext()) {
            LFAddressModel addressModel = addressIterator.next();
            Geofence geofence = geofenceIterator.next();
            LFMonitoredAddress monitoredAddress = new LFMonitoredAddress(geofence.getRequestId(), addressModel);
            ret.add(monitoredAddress);
        }
        return ret;
    }
}
