package com.obletix.mobile.foundation.model.location;

import com.obletix.mobile.foundation.model.LFModel;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>Data model class to associate an Android specific geofence request ID with a specific address.</p>
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class LFMonitoredAddress extends LFModel {

    // ----- Fields -----
    @JsonProperty("RequestId")
    private String mGeofenceRequestId;

    /**
     * With the class-level NON_NULL inclusion, this field and RequestId are left out of serialized
     * JSON when null.
     */
    @JsonProperty("MonitoredAddress")
    private LFAddressModel mMonitoredAddress;


    // ----- Utility Methods -----
    /**
     * Gets a list of LFAddressModel instances from the given list of LFMonitoredAddress instances.
     * @param monitoredAddresses The LFMonitoredAddress instances.
     *
     * @return The LFAddressModel instance list.
     */
    public static List<LFAddressModel> getAddresses(final List<LFMonitoredAddress> monitoredAddresses) {
        // A null input gives null, not an empty list. The result keeps input order and size, with
        // null where an element has no address. A null element in the list throws
        // NullPointerException.
        List<LFAddressModel> ret;
        List<LFAddressModel> addressList;

        if (monitoredAddresses == null)
            ret = null;
        else {
            // Sized to the input because exactly one entry is added per element.
            addressList = new ArrayList<>(monitoredAddresses.size());

            for (LFMonitoredAddress monitoredAddressModel : monitoredAddresses)
                addressList.add(monitoredAddressModel.getMonitoredAddress());

            ret = addressList;
        }

        return ret;
    }


    // ----- Constructors -----
    /**
     * Constructs a default instance.  The default fields will be null.
     */
    public LFMonitoredAddress() {
        super();
    }

    /**
     * Constructs an instance using the given values.
     *
     * @param geofenceRequestId The ID of this geofence request.
     * @param monitoredAddress  The address that is associated with this geofence request ID.
     */
    public LFMonitoredAddress(final String geofenceRequestId, final LFAddressModel monitoredAddress) {
        // Stores both references as given; the address is not copied.
        mGeofenceRequestId = geofenceRequestId;
        mMonitoredAddress = monitoredAddress;
    }


    // ----- Properties -----
    /**
     * Gets the geofence request ID associated with this instance.
     *
     * @return The geofence request ID associated with this instance.
     */
    public String getGeofenceRequestId() {
        return mGeofenceRequestId;
    }

    /**
     * Sets the geofence request ID associated with this instance.
     *
     * @param geofenceRequestId The geofence request ID associated with this instance.
     */
    public void setGeofenceRequestId(final String geofenceRequestId) {
        mGeofenceRequestId = geofenceRequestId;
    }

    /**
     * Gets the address model associated with this instance.
     *
     * @return The address model associated with this instance.
     */
    public LFAddressModel getMonitoredAddress() {
        return mMonitoredAddress;
    }

    /**
     * Sets the address model associated with this instance.
     *
     * @param monitoredAddress The address model associated with this instance.
     */
    public void setMonitoredAddress(final LFAddressModel monitoredAddress) {
        mMonitoredAddress = monitoredAddress;
    }


    // ----- Operator Overrides -----
    /**
     * {@inheritDoc}
     */
    @Override
    public boolean equals(final Object o) {
        final boolean ret;

        if (this == o)
            ret = true;
        else
            if (o == null || getClass() != o.getClass())
                ret = false;
            else {
                final LFMonitoredAddress that = (LFMonitoredAddress) o;

                // Null-safe on both fields. Two instances with the same request ID but different
                // addresses are not equal.
                ret = (mGeofenceRequestId != null ? mGeofenceRequestId.equals(that.mGeofenceRequestId) : that.mGeofenceRequestId == null)
                        && (mMonitoredAddress != null ? mMonitoredAddress.equals(that.mMonitoredAddress) : that.mMonitoredAddress == null);
            }

        return ret;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int hashCode() {
        // Same two fields as equals. Example: a request ID hash of 5 and an address hash of 2 give
        // 31 * 5 + 2 = 157. Both fields null give 0.
        return 31 * (mGeofenceRequestId != null ? mGeofenceRequestId.hashCode() : 0) +
                (mMonitoredAddress != null ? mMonitoredAddress.hashCode() : 0);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("LMMonitoredAddress");
        sb.append("{mGeofenceRequestId='").append(mGeofenceRequestId).append('\'');
        sb.append(", mMonitoredAddress=").append(mMonitoredAddress);
        sb.append("} ").append(super.toString());
        return sb.toString();
    }
}
