/*
 * Stores and queries monitored addresses, each keyed by a geofence request id, in a
 * MonitoredAddresses table under the LMLocationManager database group. Reads and writes go through
 * the LMDatabaseHelper base methods, and writes call back into assignModelToColumns to turn each
 * model into column values. upgradeDBFromVersion0to1 creates the table and its request id index,
 * and currentAppGroupVersion reports 1, the version that step reaches.
 */
package com.obletix.mobile.manager.location;

import android.text.TextUtils;

import com.obletix.mobile.foundation.LFLog;
import com.obletix.mobile.foundation.model.LFModel;
import com.obletix.mobile.foundation.model.location.LFAddressModel;
import com.obletix.mobile.foundation.model.location.LFLocation;
import com.obletix.mobile.foundation.model.location.LFMonitoredAddress;
import com.obletix.mobile.foundation.util.LFCollectionUtils;
import org.apache.commons.collections.CollectionUtils;
import com.obletix.mobile.manager.shared.database.LMDatabaseHelper;
import com.obletix.mobile.manager.storage.database.LMDatabaseColumn;
import com.obletix.mobile.manager.storage.database.LMDatabaseStorageManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class LMLocationManagerDatabaseHelper extends LMDatabaseHelper {
    /*
         This class is for getting and putting models into a database.
     */

    protected static final String DB_GROUP_NAME = "LMLocationManager";

    /**
     * Table name used by every query and write in this class and by the schema upgrade.
     */
    protected static final String DB_TABLE_MONITORED_ADDRESSES = "MonitoredAddresses";
    /**
     * The only column this helper fills; lookups by request id and the index both use it.
     */
    protected static final String DB_COLUMN_GEOFENCE_REQUEST_ID = "geofence_request_id";

    protected static final String DB_INDEX_MONITORED_ADDRESSES_GEOFENCE_REQUEST_ID = "monitoredAddressesGeofenceRequestIdIndex";

    public LMLocationManagerDatabaseHelper(LMDatabaseStorageManager dbManager) {
        super(dbManager);
    }

    /**
     * A null where clause and null arguments, so every persisted monitored address is returned.
     */
    public List<LFMonitoredAddress> getMonitoredAddresses() {
        return LFCollectionUtils.cast(getPersistedModels(DB_TABLE_MONITORED_ADDRESSES, LFMonitoredAddress.class, null, null));
    }

    public LFMonitoredAddress getMonitoredAddress(String geofenceRequestIdString) {
        LFMonitoredAddress lfMonitoredAddress = null;
        // Rejects null, empty and space-only ids. For example, "  " is empty once its spaces are
        // stripped, so the method asserts and returns null. Only spaces are stripped, not other
        // whitespace such as tabs.
        if (!TextUtils.isEmpty(geofenceRequestIdString)
                && geofenceRequestIdString.replaceAll(" ", "").length() != 0) {

            // The id is bound as a selection argument, not spliced into the SQL text.
            String where = String.format("%s=?", DB_COLUMN_GEOFENCE_REQUEST_ID);
            String[] whereArgs = {geofenceRequestIdString};
            List<? extends LFModel> offers = getPersistedModels(DB_TABLE_MONITORED_ADDRESSES, LFMonitoredAddress.class, where, whereArgs);

            if (CollectionUtils.isEmpty(offers)) {
                LFLog.v("LFLocation", "No matching persisted models found for request id: " + geofenceRequestIdString);
            }
            else {
                // Duplicates are reported, but the first match is still returned.
                if (offers.size() > 1) {
                    LFLog.assertFail("LFCardLinked", "More than one offer matches request id: " + geofenceRequestIdString + ", " + offers);
                }
                LFModel lfModel = offers.get(0);
                // A row of any other model type yields null after the assertion.
                if (lfModel instanceof LFMonitoredAddress) {
                    lfMonitoredAddress = (LFMonitoredAddress) lfModel;
                }
                else {
                    LFLog.assertFail("LFLocation", "Invalid instance type: " + lfModel.getClass().getSimpleName());
                }
            }
        }
        else {
            LFLog.assertFail("LFLocation", "geofenceRequestId cannot be empty!");
        }

        return lfMonitoredAddress;
    }

    /**
     * Passes no where clause, so the write is not limited to a subset of rows; the base method's
     * boolean is returned as is.
     */
    public boolean replaceMonitoredAddresses(List<LFMonitoredAddress> monitoredAddresses) {
        return replacePersistedModels(DB_TABLE_MONITORED_ADDRESSES, monitoredAddresses, null, null);
    }

    public Date getLastMonitoredAddressesWrite() {
        return getModTimeForTable(DB_TABLE_MONITORED_ADDRESSES);
    }

    @Override
    public int currentAppGroupVersion() {
        // Matches the single upgrade step defined below.
        return 1;
    }

    @Override
    public String getGroupName() {
        return DB_GROUP_NAME;
    }

    @Override
    public boolean upgradeDBFromVersion0to1() {
        String[] tablesToCreate = {DB_TABLE_MONITORED_ADDRESSES};
        LMDatabaseStorageManager dbManager = getDatabaseStorageManager();
        // The index is added only when table creation succeeded; a failure in either step returns
        // false.
        boolean ok = createTables(tablesToCreate);
        if (ok) {
            ok = dbManager.addIndex(DB_INDEX_MONITORED_ADDRESSES_GEOFENCE_REQUEST_ID, DB_TABLE_MONITORED_ADDRESSES, new String[]{DB_COLUMN_GEOFENCE_REQUEST_ID}, false, getGroupName(), null);
        }
        return ok;
    }

    @Override
    protected void assignModelToColumns(String tableName, Map<String, String> columns, LFModel lfModel) {
        // Only the monitored addresses table is mapped; for any other table a warning is logged
        // and the columns map is left unchanged.
        if (tableName.equals(DB_TABLE_MONITORED_ADDRESSES) == true) {
            // A wrong model type is asserted and contributes no columns.
            if (lfModel instanceof LFMonitoredAddress == false) {
                LFLog.assertFail("LFLocation", "Monitored addresses table model should be of type Monitored Address model!");
            }
            else {
                LFMonitoredAddress monitoredAddress = (LFMonitoredAddress) lfModel;
                assignMonitoredAddressModelToColumns(monitoredAddress, columns);
            }
        }
        else {
            LFLog.w("LFLocation", "Asked to assign models to unknown table: " + tableName);
        }
    }

    /**
     * Only the geofence request id goes into the columns map. The address model and its location
     * must be non-null, because their getters are called directly.
     */
    protected void assignMonitoredAddressModelToColumns(LFMonitoredAddress monitoredAddress, Map<String, String> columns) {
        String geofenceRequestId = monitoredAddress.getGeofenceRequestId();
        LFAddressModel lfAddressModel = monitoredAddress.getMonitoredAddress();
        LFLocation location = lfAddressModel.getLocation();
        location.getLatitude();
        location.getLongitude();
        columns.put(DB_COLUMN_GEOFENCE_REQUEST_ID, geofenceRequestId);
    }

    /**
     * Definition of the request id column; the returned list holds that one column.
     */
    public List<LMDatabaseColumn> getDatabaseColumnsForTableMonitoredAddresses() {
        LMDatabaseColumn geofenceRequestIdColumn = new LMDatabaseColumn(DB_COLUMN_GEOFENCE_REQUEST_ID, 1, 12);
        List<LMDatabaseColumn> result = new ArrayList<LMDatabaseColumn>(3);
        result.add(geofenceRequestIdColumn);
        return result;
    }

}
