package com.obletix.mobile.manager.list;

import android.text.TextUtils;

import com.obletix.mobile.foundation.LFLog;
import com.obletix.mobile.foundation.model.LFModel;
import com.obletix.mobile.foundation.model.list.LFListItemModel;
import com.obletix.mobile.foundation.model.list.LFListModel;
import com.obletix.mobile.foundation.util.LFCollectionUtils;
import com.obletix.mobile.foundation.util.LFJsonUtils;
import com.obletix.mobile.foundation.util.LFListUtils;
import com.obletix.mobile.manager.shared.database.LMDatabaseHelper;
import com.obletix.mobile.manager.storage.database.LMDatabaseColumn;
import com.obletix.mobile.manager.storage.database.LMDatabaseResultSet;
import com.obletix.mobile.manager.storage.database.LMDatabaseStorageManager;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.jsontype.BasicPolymorphicTypeValidator;
import com.fasterxml.jackson.databind.jsontype.impl.StdTypeResolverBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Database helper used by LMListManager for its local database. It manages the database group
 * and the tables used to store groups, lists and list items.
 */
public class LMListManagerDatabaseHelper extends LMDatabaseHelper {

    protected static final String DB_GROUP = "LMListManager";
    protected static final String TABLE_GROUPS = "Groups";
    protected static final String TABLE_LISTS = "Lists";
    protected static final String TABLE_LIST_ITEMS = "ListItems";

    protected static final String INDEX_LIST_NAME = "idx_list_name";
    protected static final String INDEX_LIST_ITEMS_UUID = "idx_list_items_uuid";

    protected static final String COLUMN_UUID = "uuid";
    protected static final String COLUMN_GROUP_NAME = "name";
    protected static final String COLUMN_LIST_NAME = "name";
    protected static final String COLUMN_CREATION_TIME = "creation_time";
    protected static final String COLUMN_MODIFY_TIME = "mod_time";
    protected static final String COLUMN_GROUP_LIST_ORDER = "list_order";
    protected static final String COLUMN_LIST_ITEM_ORDER = "item_order";
    protected static final String COLUMN_LIST_ITEMS_LIST_UUID = "list_uuid";
    protected static final String COLUMN_PAYLOAD = "payload";
    protected static final String COLUMN_DELETED = "deleted";
    protected static final String COLUMN_DIRTY = "dirty";

    protected static final String ORDER_SEPARATOR = ",";

    protected ObjectMapper mObjectMapper;

    /**
     * Creates a new LMListManagerDatabaseHelper
     * @param databaseStorageManager 
     */
    public LMListManagerDatabaseHelper(LMDatabaseStorageManager databaseStorageManager) {
        super(databaseStorageManager);
    }

    /**
     * Checks if the group already exists in database
     * @param group
     * @return true if check succeeds and false otherwise.
     */
    public boolean isGroupCreated(String group) {
        boolean result = false;

        // A null or empty group name returns false without a query.
        if (!TextUtils.isEmpty(group)) {
            LMDatabaseStorageManager databaseStorageManager = getDatabaseStorageManager();

            final String whereClause = "name=?";
            final String[] whereClauseArgs = { group };
            // Only the row count matters, so a constant column is selected instead of real data.
            final String[] columns = {"1"};

            LMDatabaseResultSet resultSet = databaseStorageManager.retrieveRecords(whereClause, whereClauseArgs, columns, TABLE_GROUPS
                    , getGroupName(), null);

            if (resultSet != null) {
                final int resultSetCount = resultSet.getCount();
                resultSet.close();
                 // Exactly one row counts as created. Any other count reads as not created.
                 result = (resultSetCount == 1);
            }
        }

        return result;
    }

    /**
     * Removes all record of the group along with all underlying custom tables used to store
     * list and items.
     * @param group
     * @return true if the entire group removal passed and false if at least one step fails.
     */
    public boolean deleteGroup(String group) {
        boolean result = false;

        if (!TextUtils.isEmpty(group)) {
            LMDatabaseStorageManager databaseStorageManager = getDatabaseStorageManager();

            // Example: group "Home" uses the tables "HomeLists" and "HomeListItems".
            final String listTableName = getListTableName(group);
            final String itemTableName = getListItemTableName(group);

            final String whereClause = "name=?";
            final String[] whereClauseArgs = { group };

            // Wrap the ENTIRE group remove with transaction
            boolean transactionPass = false;
            // Because the group row is removed first and must remove exactly one row, a group that
            // does not exist returns false before any table is dropped.
            databaseStorageManager.beginExclusiveTransaction();
            try {
                // 1) Group meta table delete
                int resultCount = databaseStorageManager.removeRecords(TABLE_GROUPS, whereClause
                        , whereClauseArgs, getGroupName(), null);

                // Break out of entire operation because the prerequisite failed;
                transactionPass = (resultCount == 1);
                if (!transactionPass) {
                    // The delete transaction will be rolled back
                    return false;
                }

                // 2) Delete list table delete
                transactionPass = databaseStorageManager.deleteTable(listTableName,
                        getGroupName(), null);
                if (!transactionPass) {
                    // The delete transaction will be rolled back
                    return false;
                }

                // 3) Delete list items table delete
                transactionPass = databaseStorageManager.deleteTable(itemTableName,
                        getGroupName(), null);
                if (!transactionPass) {
                    // The delete transaction will be rolled back
                    return false;
                }

                // Remove ALL step passed
                result = true;
            } finally {
                // Finalize the transaction based on the result of the above steps
                databaseStorageManager.finishTransaction(transactionPass);
            }
        }

        return result;
    }

    /**
     * Gets all group names stored in the group table.
     * @return List<String> returns list of groups or null if retrieve operation fails or the
     * group table has no record.
     */
    public List<String> getGroups() {
        List<String> result = null;
        LMDatabaseStorageManager databaseStorageManager = getDatabaseStorageManager();

        String[] columns = {COLUMN_GROUP_NAME};

        LMDatabaseResultSet resultSet = databaseStorageManager.retrieveRecords(null, null, columns, TABLE_GROUPS, getGroupName(), null);

        if (resultSet != null) {
            // No groups gives null, not an empty list.
            if (resultSet.getCount() <= 0) {
                /* Retrieve result is NOT null but does not have any record.
                This means no group exists.
                 */
                resultSet.close();
            } else {
                result = new ArrayList<>(resultSet.getCount());

                while (resultSet.next()) {
                    result.add(resultSet.getString(0));
                }

                resultSet.close();
            }
        }

        return result;
    }

    /**
     * Get the group's modified time.
     * @param group
     * @return returns group modified time, null if get fails.
     */
    public Date getGroupModTime(String group) {
        Date result = null;

        if (!TextUtils.isEmpty(group)) {
            LMDatabaseStorageManager databaseStorageManager = getDatabaseStorageManager();

            final String whereClause = "name=?";
            final String[] whereClauseArgs = { group };

            final String[] columns = {COLUMN_MODIFY_TIME};

            LMDatabaseResultSet resultSet = databaseStorageManager.retrieveRecords(whereClause, whereClauseArgs, columns, TABLE_GROUPS, getGroupName(), null);

            if (resultSet != null) {
                // Any count other than one, including none, gives a null Date.
                if (resultSet.getCount() != 1) {
                    /* Exactly one record is expected for the group name.
                    If not return is a failure.
                     */
                    resultSet.close();
                } else if (!resultSet.next()) {
                    /* Retrieve result is NOT null but does not have any record.
                     */
                    resultSet.close();
                } else {
                    // Mod times are stored as milliseconds since the epoch, for example 1000 reads
                    // back as one second after the epoch.
                    long modTime = resultSet.getLong(0);
                    resultSet.close();

                    result = new Date(modTime);
                }
            }
        }

        return result;
    }

    /**
     * Retrieve list data with UUID
     * @param uuid
     * @return list data of UUID or NULL if error occurs or UUID does not exist
     */
    public LFListModel getList(String uuid, String group) {
        if (TextUtils.isEmpty(uuid)) {
            LFLog.d("LFList", "<uuid> cannot be empty");
            return null;
        } else if (TextUtils.isEmpty(group)) {
            return null;
        }

        final String whereClause = "uuid=?";
        final String[] whereClauseArgs = { uuid };

        List<LFListModel> lists = getPersistedListModels(null, whereClause, whereClauseArgs, group);
        // The UUID is looked up only in this group's list table.
        return LFCollectionUtils.getOnlyItemInList(lists, "getList where uuid can only return " +
                "max 1 list: uuid is primary key");
    }

    /**
     * Retrieve list data for all lists.
     * Returned lists data are ordered based on list_order of the group record
     * @return list data for all lists, null if error occurs.
     */
    public List<LFListModel> getLists(String group) {
        if (TextUtils.isEmpty(group)) {
            return null;
        }

        // Get list of order from the specified group
        List<String> listOrder = getListUuidsInOrder(group);

        // Get lists in given order of uuids
        return getPersistedListModels(listOrder, null, null, group);
    }

    /**
     * Returns a list of <code>LFListModel</code> objects corresponding to all "persisted" lists in storage whose name
     * is equal to the given name <code>name</code>.
     * @param name The name of the list, for which list-data is being requested.
     * @param group The name of the group which lists with the given name <code>name</code> are being searched for.
     * @return A list of <code>LFListModel</code> objects corresponding to all "persisted" lists in storage whose name
     * is equal to the given name <code>name</code>, or will return <code>null</code> for invalid input params, or if an error occurs
     * when retrieving lists from storage.
     */
    public List<LFListModel> getListsByName(String name, String group) {
        if (TextUtils.isEmpty(name)) {
            return null;
        } else if (TextUtils.isEmpty(group)) {
            return null;
        }

        List<LFListModel> lists = null;
        String listTable = getListTableName(group);
        LMDatabaseStorageManager databaseManager = getDatabaseStorageManager();

        /* Make sure the table exists */
        boolean isAlreadyExists = databaseManager.tableExists(listTable, getGroupName(), null);
        // The list table is only created by ensureGroupEntryExist when the first list or item is
        // added to the group, so a group may have no table yet.
        if (!isAlreadyExists) {
            /* If table doesn't exist, avoid an error. Instead we return a result with
             * no data */
            lists = new ArrayList<>();
        } else {
            /* Search for lists whose name matches */
            final String whereClause = String.format("%s=?", COLUMN_LIST_NAME);
            final String[] whereClauseArgs = { name };

            // Here a missing table gives an empty list. An existing table with no matching name
            // gives null from getPersistedListModels.
            lists = getPersistedListModels(null, whereClause, whereClauseArgs, group);
        }

        return lists;
    }

    /**
     * Inserts a list of <code>LFListModel</code> objects into the group <code>group</code> at the
     * position given by the specified index, <code>index</code>.
     * @param index The index in the list located in the group <code>group</code> at which to
     * insert the listModels.
     * @param listModels A list of <code>LFListModel</code> objects to insert.
     * @param group The name of the group in which lists are being inserted.
     * @return true if insert succeeds, false otherwise.
     */
    public boolean insertLists(int index, List<LFListModel> listModels, String group) {
        if (listModels == null || listModels.size() == 0) {
            return false;
        } else if (TextUtils.isEmpty(group)) {
            return false;
        }

        LMDatabaseStorageManager databaseManager = getDatabaseStorageManager();
        boolean isSuccess = false;

        databaseManager.beginExclusiveTransaction();
        try {
            // Add lists to storage
            isSuccess = addLists(listModels, group);
            if (!isSuccess) {
                return false;
            }

            // Add order of list uuid to system meta table
            List<String> listUuidsInOrder = getListUuidsAsList(listModels);
            // The list UUIDs are collected only after addLists has run. addLists gives a random
            // UUID to every model that has none and writes it into the caller's objects, and those
            // are the UUIDs that must go into the group's list order. Cleared first, so an order
            // update that throws rolls the added rows back.
            isSuccess = false;
            isSuccess = addListOrderUuidsToGroupListOrder(index, listUuidsInOrder, group);
            if (!isSuccess) {
                return false;
            }

            // Insert lists meta updates mod time of the group
            isSuccess = updateGroupModTime(group, getCurTimeInMillis());
        } finally {
            /* Decide if change is committed */
            databaseManager.finishTransaction(isSuccess);
        }

        return isSuccess;
    }

    /**
     * Adds a list of <code>LFListModel</code> objects to the end of the group <code>group</code>.
     * @param listModels A list of <code>LFListModel</code> objects to insert.
     * @param group The name of the group in which lists are being added.
     * @return true if add succeeds, false otherwise.
     */
    public boolean addListsWithModel(List<LFListModel> listModels, String group) {
        if (listModels == null || listModels.size() == 0) {
            return false;
        } else if (TextUtils.isEmpty(group)) {
            return false;
        }

        LMDatabaseStorageManager databaseManager = getDatabaseStorageManager();
        boolean isSuccess = false;

        databaseManager.beginExclusiveTransaction();
        try {
            // Add lists to storage
            isSuccess = addLists(listModels, group);
            if (!isSuccess) {
                return false;
            }

            // Add order of list uuid to system meta table
            List<String> listUuidsInOrder = getListUuidsAsList(listModels);
            // Same order as in insertLists: the UUIDs are read only after addLists has filled in
            // any missing ones.
            isSuccess = addListOrderUuidsToGroupListOrder(listUuidsInOrder, group);
            if (!isSuccess) {
                return false;
            }

            // Insert lists meta updates mod time of the group
            isSuccess = updateGroupModTime(group, getCurTimeInMillis());
        } finally {
            /* Decide if change is committed */
            databaseManager.finishTransaction(isSuccess);
        }

        return isSuccess;
    }

    /**
     * Updates the persisted list model in storage with valid uuid and data corresponding to
     * the given <code>listModel</code> from the group <code>group</code>. This operation only
     * updates valid fields, that are originally defined during add phase.
     * @param listModel The <code>LFListModel</code> object that is being updated in
     * storage. It must be of valid persisted state.
     * @return true if update succeeds, false otherwise.
     */
    public boolean updateList(LFListModel listModel, String group) {
        if (!isListOfValidPersistanceState(listModel, LFListUtils.PersistedState.PERSISTED)) {
            return false;
        } else if (TextUtils.isEmpty(group)) {
            return false;
        }

        LMDatabaseStorageManager databaseManager = getDatabaseStorageManager();
        final String listTable = getListTableName(group);

        final String[] whereClauseArgs = {listModel.getUuid()};
        // One timestamp is taken per call, so the list row, the group row and the returned model
        // all carry the same mod time.
        final long curTimeInMillis = getCurTimeInMillis();

        boolean isSuccess = false;

        databaseManager.beginExclusiveTransaction();
        try {
            Map<String, String> columnData = new HashMap<>();
            ObjectMapper objectMapper = getPayloadJsonObjectMapper();

            columnData.put(COLUMN_LIST_NAME, listModel.getName());
            // The creation time is rewritten from the model's value. The mod time comes from
            // curTimeInMillis, not from the model.
            columnData.put(COLUMN_CREATION_TIME, String.valueOf(listModel.getCreateTime().getTime()));
            columnData.put(COLUMN_MODIFY_TIME, String.valueOf(curTimeInMillis));
            List<String> itemOrder = listModel.getItemOrder();
            String itemOrderBuffer = TextUtils.join(ORDER_SEPARATOR, itemOrder);
            columnData.put(COLUMN_LIST_ITEM_ORDER, itemOrderBuffer);

            LFModel payload = listModel.getPayload();
            // A null payload leaves the stored payload column as it was; it does not clear it.
            if (payload != null) {
                String payloadJson = LFJsonUtils.toJSON(payload, objectMapper);
                columnData.put(COLUMN_PAYLOAD, payloadJson);
            }

            int updatedRowCount = databaseManager.updateRecords(columnData, listTable, "uuid=?", whereClauseArgs
                    , getGroupName(), null);
            if (updatedRowCount > 1) {
                LFLog.d("LFList", "updateList updated more than 1 row: " + updatedRowCount
                        + " indicating UUID collision in table " + listTable);
            }

            // Zero rows means the UUID is not in this group's list table. isSuccess stays false,
            // so the transaction is finished unsuccessfully.
            isSuccess = (updatedRowCount == 1);
            if (!isSuccess) {
                return false;
            }

            // Update group mod time
            isSuccess = updateGroupModTime(group, curTimeInMillis);
            if (!isSuccess) {
                return false;
            }

            // Update mod time of the list
            isSuccess = updateListModTimeFromList(listModel.getUuid(), curTimeInMillis, group);
            if (!isSuccess) {
                return false;
            } else {
                // The model's mod time is set only after every step has passed, so a failed update
                // leaves the model's old value in place.
                listModel.setModTime(new Date(curTimeInMillis));
            }

        } finally {
            /* Decide if change is committed */
            databaseManager.finishTransaction(isSuccess);
        }

        return isSuccess;
    }

    /**
     * Deletes several lists by their UUID from the group <code>group</code>, along with all
     * items in those lists.
     * @param uuids A list of UUIDs for the lists to be deleted.
     * @param group The name of the group from which lists are being deleted.
     * @return true if delete succeeds, false otherwise.
     */
    public boolean deleteLists(Set<String> uuids, String group) {
        if (uuids == null || uuids.size() == 0) {
            return false;
        } else if (TextUtils.isEmpty(group)) {
            return false;
        }

        LMDatabaseStorageManager databaseManager = getDatabaseStorageManager();
        final String listTable = getListTableName(group);

        final long curTimeInMillis = getCurTimeInMillis();

        boolean isSuccess = false;

        // Begin transaction
        databaseManager.beginExclusiveTransaction();
        try {

            // Delete lists from storage
            isSuccess = deletePersistedModels(listTable, uuids);
            if (!isSuccess) {
                return false;
            }

            // Remove uuids from meta system table
            isSuccess = removeUuidFromGroupListOrder(uuids, group);
            if (!isSuccess) {
                return false;
            }

            // Delete all list items from the list
            for (String listUuid : uuids) {
                int removeRowCount = deleteAllItemsInList(listUuid, group);
                // Only -1 is a failure. Zero removed rows is fine and means the list had no items.
                if (removeRowCount == -1) {
                    // Operation failed
                    isSuccess = false;
                    break;
                }
            }

            // Delete list meta updates mod time of the group
            // Not updating the list mod time here, because they are being deleted
            if (isSuccess) {
                isSuccess = updateGroupModTime(group, curTimeInMillis);
            }
        } finally {

            /* Decide if change is committed */
            databaseManager.finishTransaction(isSuccess);
        }

        return isSuccess;
    }

    /**
     * Delete all associated list items data for the list specified by the given UUID.
     * @param listUuid
     * @param group
     * @return number of list items deleted, -1 if fails
     */
    protected int deleteAllItemsInList(String listUuid, String group) {
        if (TextUtils.isEmpty(listUuid) || TextUtils.isEmpty(group)) {
            return -1;
        }

        LMDatabaseStorageManager databaseManager = getDatabaseStorageManager();
        final String listItemTableName = getListItemTableName(group);

        final String[] whereClauseArgs = {listUuid};

        return databaseManager.removeRecords(listItemTableName, COLUMN_LIST_ITEMS_LIST_UUID + "=?",
                whereClauseArgs, getGroupName(), null);
    }

    /**
     * Gets ordered list of UUIDs of lists in the group, <code>group</code>.
     * @param group The name of the group for which <code>listUuids<code> will belong to.
     * @return Ordered list of UUIDs of lists belonging to the group, <code>group</code>, or null
     * if client gives invalid input or if the lists cannot be retrieved.
     * Will return empty list if there are no lists in the group.
     */
    public List<String> getListUuidsInOrder(String group) {
        if (TextUtils.isEmpty(group)) {
            return null;
        }

        LMDatabaseStorageManager databaseManager = getDatabaseStorageManager();
        List<String> listUuids = null;

        String whereClause = String.format("%s=?", COLUMN_GROUP_NAME);
        String[] whereClauseArgs = {group};
        String[] selectColumns = {COLUMN_GROUP_LIST_ORDER};

        LMDatabaseResultSet resultSet = databaseManager.retrieveRecords(whereClause, whereClauseArgs,
                selectColumns, TABLE_GROUPS, getGroupName(), null);


        if (resultSet != null) {
            // null means the group row is missing, while an empty list means the group exists but
            // has no lists. Callers rely on that difference.
            if (resultSet.getCount() <= 0) {
                /* Retrieve result is NOT null but does not have any record.
                This means the group does not exists.
                 */
                LFLog.d("LFList", "getListOrder did not find group with the group name: " + group);
                resultSet.close();
                return null;
            } else if (resultSet.getCount() != 1) {
                /* Exactly one record is expected for the group name.
                If not it's a serious break */
                LFLog.assertFail("LFList", "getListOrder got more than one"
                        + ": " + resultSet.getCount() + " group with the same name: "
                        + group);
                return null;
            } else if (!resultSet.next()) {
                /* Retrieve result is NOT null but does not have any record.
                This means the group does not exists.
                 */
                resultSet.close();
                return null;
            } else {
                String listOrderBuffer = resultSet.getString(0);
                resultSet.close();

                // Example: "a,b,c" gives [a, b, c]. An empty buffer (a group that has no lists
                // yet) gives an empty array and so an empty list.
                String[] listUuidsArr = TextUtils.split(listOrderBuffer, ORDER_SEPARATOR);

                // Arrays.asList gives a fixed-size list; copy it so callers can add and remove
                listUuids = new ArrayList<>(Arrays.asList(listUuidsArr));
            }
        }

        return listUuids;
    }

    /**
     * Updates the list order of the lists in group <code>group</code>.
     * @param listUuidsInOrder Ordered list of UUIDs to specify the new list order.
     * @param group The name of the group the lists belong to.
     * @return true if update succeeds, false otherwise.
     */
    public boolean updateListOrder(List<String> listUuidsInOrder, String group) {
        if (TextUtils.isEmpty(group)) {
            return false;
        }

        LMDatabaseStorageManager databaseManager = getDatabaseStorageManager();

        Map<String, String> columnData = new HashMap<>();
        String listOrderBuffer;

        if (listUuidsInOrder != null) {
            // Example: [a, b] is stored as "a,b". A UUID that itself contains ORDER_SEPARATOR
            // would be read back as two entries.
            listOrderBuffer = TextUtils.join(ORDER_SEPARATOR, listUuidsInOrder);
        } else {
            // Stored the same way as an empty list: it reads back as no UUIDs.
            listOrderBuffer = "";
        }
        columnData.put(COLUMN_GROUP_LIST_ORDER, listOrderBuffer);

        String whereClause = String.format("%s=?", COLUMN_GROUP_NAME);
        String[] whereClauseArgs = { group };
        final long curTimeInMillis = getCurTimeInMillis();
        boolean isSuccess = false;

        databaseManager.beginExclusiveTransaction();
        try {
            int updatedRowCount = databaseManager.updateRecords(columnData, TABLE_GROUPS
                    , whereClause, whereClauseArgs, getGroupName(), null);

            // Note name is PRIMARY KEY you should NOT see 1 < updatedRowCount
            isSuccess = (updatedRowCount == 1);
            if (!isSuccess) {
                if (1 < updatedRowCount) {
                    LFLog.d("LFList", "updateListOrder updated more than 1 row: "
                            + updatedRowCount + " with the same group name: " + group);
                }
                return false;
            }

            // update group mod time
            isSuccess = updateGroupModTime(group, curTimeInMillis);
            if (!isSuccess) {
                return false;
            }

        } finally {
            /* Decide if change is committed */
            databaseManager.finishTransaction(isSuccess);
        }

        return isSuccess;
    }

    /**
     * Gets the number of items in the list, <code>listModel</code>.
     * @param listModel The <code>LFListModel</code> object of the list that contains the items whose
     * count is being requested. The lists must be of valid persisted state.
     * @param group The name of the group the lists belong to. 
     * @return The number of items in the list, <code>listModel</code>, or will return 0 for invalid input
     * client param <code>listModel</code>.
     */
    public int getItemCount(LFListModel listModel, String group) {
        if (!isListOfValidPersistanceState(listModel, LFListUtils.PersistedState.PERSISTED)) {
            // Invalid input gives 0, the same value as a stored list with no items.
            return 0;
        } else if (TextUtils.isEmpty(group)) {
            return 0;
        }

        LMDatabaseStorageManager databaseManager = getDatabaseStorageManager();
        String whereClause = String.format("%s=?" , COLUMN_LIST_ITEMS_LIST_UUID);
        String[] whereClauseArgs = { listModel.getUuid() };
        String itemTableName = getListItemTableName(group);

        // Counts item rows whose list_uuid matches. This count can differ from the length of the
        // list's item order.
        return databaseManager.retrieveRecordCount(whereClause, whereClauseArgs, itemTableName, getGroupName(), null);
    }

    /**
     * Retrieve item data for an item
     * @param uuid
     * @param group
     * @return item with the UUID
     */
    public LFListItemModel getItem(String uuid,
                                                  String group) {
        if (TextUtils.isEmpty(uuid)) {
            LFLog.d("LFList", "<uuid> cannot be empty");
            return null;
        } else if (TextUtils.isEmpty(group)) {
            return null;
        }

        final String whereClause = "uuid=?";
        final String[] whereClauseArgs = { uuid };
        List<LFListItemModel> items = getPersistedListItemModels(null, whereClause, whereClauseArgs, group);
        // The item UUID is looked up only in this group's item table.
        return LFCollectionUtils.getOnlyItemInList(items, "getItem where uuid can only return " +
                "max 1 item: uuid is primary key");
    }

    /**
     * Gets items in a list.
     * @param list The list with UUID to access the list. The lists must be of valid persisted state.
     * @param group The name of the group the lists belong to.
     * @return Returns a list of items of type <code>LFListItemModel</code>, or will return null
     * for invalid input param list.
     */
    public List<LFListItemModel> getItems(LFListModel list, String group) {
        if (!isListOfValidPersistanceState(list, LFListUtils.PersistedState.PERSISTED)) {
            return null;
        } else if (TextUtils.isEmpty(group)) {
            return null;
        }

        final String whereClause = "list_uuid=?";
        final String[] whereClauseArgs = { list.getUuid() };

        // The order used for sorting comes from the passed model, not from storage.
        List<String> itemOrder = list.getItemOrder();
        return getPersistedListItemModels(itemOrder, whereClause, whereClauseArgs, group);
    }

    /**
     * Inserts a list of <code>LFListItemModel</code> objects into the <code>list</code> belonging
     * to the group <code>group</code> at the position given by the specified index,
     * <code>index</code>.
     * @param index The index in the list located in the group <code>group</code> at which to
     * insert the listModels.
     * @param listItems A list of <code>LFListItemModel</code> objects to insert.
     * @param list The list which listItems are being inserted into. It must be of valid
     * persisted state.
     * @param group The name of the group in which lists are being inserted.
     * @return true if insert succeeds, false otherwise.
     */
    public boolean insertItems(int index, List<LFListItemModel> listItems, LFListModel list, String group) {
        if (listItems == null || listItems.size() == 0) {
            return false;
        } else if (!isListOfValidPersistanceState(list, LFListUtils.PersistedState.PERSISTED)) {
            return false;
        } else if (TextUtils.isEmpty(group)) {
            return false;
        }

        LMDatabaseStorageManager databaseManager = getDatabaseStorageManager();
        boolean isSuccess = false;

        // A single timestamp is shared by the group, the list row and the list model.
        final long curTimeInMillis = getCurTimeInMillis();

        // Begin transaction
        databaseManager.beginExclusiveTransaction();
        try {

            // addItems creates the group and its tables first if they are missing.
            isSuccess = addItems(listItems, list, group);
            if (!isSuccess) {
                return false;
            }

            // Read after addItems because addItems assigns a random UUID to every item that has
            // none; collecting them earlier would put empty entries into the item order.
            List<String> itemUuids = getItemUuidsAsList(listItems);
            // A negative index throws, as does one larger than the list's current item order;
            // cleared first, so the throw rolls the added items back.
            isSuccess = false;
            isSuccess = addItemUuidsInOrderToListItemOrder(index, itemUuids, list, group);
            if (!isSuccess) {
                return false;
            }

            // Update group mod time
            isSuccess = updateGroupModTime(group, curTimeInMillis);
            if (!isSuccess) {
                return false;
            }

            // update mod time of the list
            isSuccess = updateListModTimeFromList(list.getUuid(), curTimeInMillis, group);
            if (!isSuccess) {
                return false;
            } else {
                list.setModTime(new Date(curTimeInMillis));
            }
        } finally {

            /* Decide if change is committed */
            databaseManager.finishTransaction(isSuccess);
        }

        return isSuccess;
    }

    /**
     * Adds a list of <code>LFListItemModel</code> objects to the end of the list <code>list</code>.
     * @param listItems A list of <code>LFListItemModel</code> objects to insert.
     * @param list The list which listItems are being inserted into.
     * @param group The name of the group in which lists are being added.
     * @return true if add succeeds, false otherwise.
     */
    public boolean addItemsWithModel(List<LFListItemModel> listItems, LFListModel list, String group) {
        if (listItems == null || listItems.size() == 0) {
            return false;
        } else if (!isListOfValidPersistanceState(list, LFListUtils.PersistedState.PERSISTED)) {
            return false;
        } else if (TextUtils.isEmpty(group)) {
            return false;
        }

        LMDatabaseStorageManager databaseManager = getDatabaseStorageManager();
        boolean isSuccess = false;

        final long curTimeInMillis = getCurTimeInMillis();

        // Begin transaction
        databaseManager.beginExclusiveTransaction();
        try {
            isSuccess = addItems(listItems, list, group);
            if (!isSuccess) {
                return false;
            }

            // Read after addItems for the same reason as in insertItems: missing item UUIDs are
            // only assigned inside addItems.
            List<String> itemUuids = getItemUuidsAsList(listItems);
            isSuccess = addItemUuidsInOrderToListItemOrder(itemUuids, list, group);
            if (!isSuccess) {
                return false;
            }

            // Update group mod time
            isSuccess = updateGroupModTime(group, curTimeInMillis);
            if (!isSuccess) {
                return false;
            }

            // update mod time of the list
            isSuccess = updateListModTimeFromList(list.getUuid(), curTimeInMillis, group);
            if (!isSuccess) {
                return false;
            } else {
                list.setModTime(new Date(curTimeInMillis));
            }
        } finally {

            /* Decide if change is committed */
            databaseManager.finishTransaction(isSuccess);
        }

        return isSuccess;
    }

    /**
     * Updates the item in storage with valid uuid and data corresponding to the given
     * <code>listItem</code> belonging to the group <code>group</code>. This operation only
     * updates valid fields, that are originally defined during add phase.
     * Note that this does not publish <code>LFListEvent.DataUpdated</code> events for the
     * list which the item, <code>listItem</code>, belongs to.
     * @param listItem The <code>LFListItemModel</code> object that are being updated in
     * storage. It must be of valid persisted state.
     * @param group The name of the group which the list belong to.
     * @return true if update succeeds, false otherwise.
     */
    public boolean updateItem(LFListItemModel listItem, String group) {
        if (!isListItemOfValidPersistanceState(listItem, LFListUtils.PersistedState.PERSISTED)) {
            return false;
        } else if (TextUtils.isEmpty(group)) {
            return false;
        }

        LMDatabaseStorageManager databaseManager = getDatabaseStorageManager();

        final String listItemTable = getListItemTableName(group);
        final String[] whereClauseArgs = {listItem.getUuid()};

        boolean isSuccess = false;

        final long curTimeInMillis = getCurTimeInMillis();

        // Begin transaction
        databaseManager.beginExclusiveTransaction();
        try {
            ObjectMapper objectMapper = getPayloadJsonObjectMapper();

            Map<String, String> columnData = new HashMap<>();
            columnData.put(COLUMN_CREATION_TIME, String.valueOf(listItem.getCreateTime().getTime()));
            columnData.put(COLUMN_MODIFY_TIME, String.valueOf(curTimeInMillis));

            LFModel payload = listItem.getPayload();
            // As in updateList, a null payload leaves the stored payload unchanged.
            if (payload != null) {
                String payloadJson = LFJsonUtils.toJSON(payload, objectMapper);
                columnData.put(COLUMN_PAYLOAD, payloadJson);
            }

            int updatedRowCount = databaseManager.updateRecords(columnData, listItemTable, "uuid=?",
                    whereClauseArgs, getGroupName(), null);
            if (updatedRowCount > 1) {
                LFLog.d("LFList", "updateItem updated more than 1 row: " + updatedRowCount
                        + " indicating UUID collision in table " + listItemTable);
            }

            isSuccess = (updatedRowCount == 1);
            if (!isSuccess) {
                return false;
            }

            // Update group mod time
            isSuccess = updateGroupModTime(group, curTimeInMillis);
            if (!isSuccess) {
                return false;
            }

            // update mod time of the list
            isSuccess = updateListModTimeFromItem(listItem.getUuid(), curTimeInMillis, group);
            if (!isSuccess) {
                return false;
            }

            // update mod time of the list item
            isSuccess = updateItemModTimeFromItem(listItem.getUuid(), curTimeInMillis, group);
            if (!isSuccess) {
                return false;
            } else {
                listItem.setModTime(new Date(curTimeInMillis));
            }

        } finally {
            /* Decide if change is committed */
            databaseManager.finishTransaction(isSuccess);
        }

        return isSuccess;
    }

    /**
     * Deletes several items from the list <code>list</code> in the group <code>group</code>.
     * @param items A Set of the items to be deleted. The items must be of valid
     * persisted state.
     * @param list The list containing the items.
     * @param group The name of the group containing the items.
     * @return true if delete succeeds, false otherwise.
     */
    public boolean deleteItemsFromList(Set<LFListItemModel> items, LFListModel list, String group) {
        if (items == null || items.size() == 0) {
            return false;
        } else if (!isListOfValidPersistanceState(list, LFListUtils.PersistedState.PERSISTED)) {
            return false;
        } else if (TextUtils.isEmpty(group)) {
            return false;
        }

        LMDatabaseStorageManager databaseManager = getDatabaseStorageManager();
        boolean isSuccess = false;

        final long curTimeInMillis = getCurTimeInMillis();

        // Begin transaction
        databaseManager.beginExclusiveTransaction();
        try {
            Set<String> itemUuids = getItemUuidsAsHashSet(items);
            // Returning here leaves isSuccess false, so the finally block finishes the transaction
            // unsuccessfully.
            if (itemUuids == null || itemUuids.size() == 0) {
                return false;
            }

            // deleteItems does not check that the items belong to this list. Their rows are
            // removed in any case, and only this list's item order is then cleaned up.
            isSuccess = deleteItems(itemUuids, group);
            if (!isSuccess) {
                return false;
            }

            isSuccess = removeUuidFromListItemOrder(itemUuids, list, group);
            if (!isSuccess) {
                return false;
            }

            // Update group mod time
            isSuccess = updateGroupModTime(group, curTimeInMillis);
            if (!isSuccess) {
                return false;
            }

            // update mod time of the list
            isSuccess = updateListModTimeFromList(list.getUuid(), curTimeInMillis, group);
            if (!isSuccess) {
                return false;
            } else {
                list.setModTime(new Date(curTimeInMillis));
            }

        } finally {

            /* Decide if change is committed */
            databaseManager.finishTransaction(isSuccess);
        }

        return isSuccess;
    }

    /**
     * Method to delete Items without knowing the list they belong to.
     * @param uuids
     * @param group
     * @return true if delete succeeds, false otherwise.
     */
    public boolean deleteItems(Set<String> uuids, String group) {
        if (uuids == null || uuids.size() == 0) {
            return false;
        } else if (TextUtils.isEmpty(group)) {
            return false;
        }

        LMDatabaseStorageManager databaseManager = getDatabaseStorageManager();
        boolean isSuccess = false;

        final String listItemTable = getListItemTableName(group);
        // The group row and every affected list get the same timestamp.
        final long curTimeInMillis = getCurTimeInMillis();

        // Begin transaction
        databaseManager.beginExclusiveTransaction();
        try {
            // Update mod time of individual lists to which each item belongs to.
            for (String itemUuid : uuids) {
                // The list's mod time is found through the item's own row (its list_uuid column),
                // so this loop has to run before deletePersistedModels below. Once the item rows
                // are gone the lookup finds no row and returns false. A UUID with no matching item
                // also fails here, and the whole call returns false.
                isSuccess = updateListModTimeFromItem(itemUuid, curTimeInMillis, group);
                if (!isSuccess) {
                    return false;
                }
            }

            // Delete items from storage
            isSuccess = deletePersistedModels(listItemTable, uuids);
            if (!isSuccess) {
                return false;
            }

            // Update group mod time
            isSuccess = updateGroupModTime(group, curTimeInMillis);
            if (!isSuccess) {
                return false;
            }

        } finally {

            /* Decide if change is committed */
            databaseManager.finishTransaction(isSuccess);
        }

        return isSuccess;
    }

    /**
     * Updates the list item order of the given <code>list</code> belonging to the group
     * <code>group</code>.
     * The list must be in valid persisted state,
     * in order for this to execute. LFListItem order specifies item ordering in the list.
     * The list model is also updated.
     * Note that this does not publish <code>LFListEvent.DataUpdated</code> events for the
     * list.
     * @param list Contains the ordered list of UUIDs for the list items.
     * @param group The name of the group which the list belongs to.
     * @return true if update succeeds, false otherwise.
     */
    public boolean updateItemOrder(LFListModel list, String group) {
        if (!isListOfValidPersistanceState(list, LFListUtils.PersistedState.PERSISTED)) {
            return false;
        } else if (TextUtils.isEmpty(group)) {
            return false;
        }

        LMDatabaseStorageManager databaseManager = getDatabaseStorageManager();
        String listTable = getListTableName(group);

        Map<String, String> columnData = new HashMap<>();
        // Writes whatever order the model holds now. Callers change list.getItemOrder() first and
        // then call this.
        String listOrderBuffer = TextUtils.join(ORDER_SEPARATOR, list.getItemOrder());
        columnData.put(COLUMN_LIST_ITEM_ORDER, listOrderBuffer);

        final String[] whereClauseArgs = {list.getUuid()};
        final long curTimeInMillis = getCurTimeInMillis();


        boolean isSuccess = false;

        // Begin transaction
        databaseManager.beginExclusiveTransaction();
        try {
            int updatedRowCount = databaseManager.updateRecords(columnData, listTable
                    , "uuid=?", whereClauseArgs, getGroupName(), null);

            // Zero rows means the list UUID is not stored in this group.
            isSuccess = (updatedRowCount == 1);
            if (!isSuccess) {
                if (1 < updatedRowCount) {
                    LFLog.d("LFList", "updateItemOrder updated more than 1 row: "
                            + updatedRowCount + " with the same list UUID: "
                            + list.getUuid());
                }
                return false;
            }

            // Update group mod time
            isSuccess = updateGroupModTime(group, curTimeInMillis);
            if (!isSuccess) {
                return false;
            }

            // update mod time of the list
            isSuccess = updateListModTimeFromList(list.getUuid(), curTimeInMillis, group);
            if (!isSuccess) {
                return false;
            } else {
                list.setModTime(new Date(curTimeInMillis));
            }
        } finally {
            /* Decide if change is committed */
            databaseManager.finishTransaction(isSuccess);
        }

        return isSuccess;
    }

    /**
     * Get the name of the table containing data for all lists in a given group
     * @param group
     * @return name of the table containing list data.
     */
    protected String getListTableName(String group) {
        // Example: group "Home" gives "HomeLists". Every list table name depends on the group
        // name, so deleteGroup and ensureGroupEntryExist must use the same format.
        return String.format("%s%s", group, TABLE_LISTS);
    }

    /**
     * Get the name of the table containing data for all list items in the given group.
     * @param group
     * @return name of the table containing list items.
     */
    protected String getListItemTableName(String group) {
        return String.format("%s%s", group, TABLE_LIST_ITEMS);
    }

    /**
     * Make sure that the group record is in the database.
     * @param group
     * @return true if the group record exist (or created after this call) and false otherwise.
     */
    protected boolean ensureGroupEntryExist(String group) {
        LMDatabaseStorageManager databaseManager = getDatabaseStorageManager();
        // If the group row already exists, nothing is created and none of the tables or indexes
        // are checked.
        boolean result = isGroupCreated(group);

        if (result) {
            return result;
        }

        /* If we have gotten this far the group's record doesn't exist. Create the necessary
        tables for the set of lists and list items.
         */
        // Wrap the ENTIRE group adding with transaction
        boolean transactionPass = false;

        // All five steps share one transaction. Any step that fails returns with transactionPass
        // false, so finishTransaction is told to discard the whole group. The indexes come last
        // because they refer to the tables made in steps 2 and 3.
        databaseManager.beginExclusiveTransaction();
        try {
            // 1) Group meta table add
            transactionPass = addGroupEntry(group);
            if (!transactionPass) {
                return false;
            }

            // 2) Add list table
            transactionPass = addListTable(group);
            if (!transactionPass) {
                return false;
            }

            // 3) Add list item table
            transactionPass = addListItemTable(group);
            if (!transactionPass) {
                return false;
            }

            // 4) Add index for list table
            transactionPass = addIndexForTableList(group);
            if (!transactionPass) {
                return false;
            }

            // 5) Add index for list item table
            transactionPass = addIndexForTableListItems(group);
            if (!transactionPass) {
                return false;
            }

        } finally {

            /* Decide if change is committed based on the result of aforementioned steps. */
            databaseManager.finishTransaction(transactionPass);
        }

        return transactionPass;
    }

    /**
     * Adds group data to group meta table
     * @param group
     * @return true if the group record was added, false otherwise.
     */
    protected boolean addGroupEntry(String group) {
        LMDatabaseStorageManager databaseManager = getDatabaseStorageManager();

        final long curTimeInMillis = getCurTimeInMillis();

        Map<String, String> columnData = new HashMap<>();

        columnData.put(COLUMN_GROUP_NAME, group);
        columnData.put(COLUMN_CREATION_TIME, String.valueOf(curTimeInMillis));
        columnData.put(COLUMN_MODIFY_TIME, String.valueOf(curTimeInMillis));
        // An empty order reads back through TextUtils.split as an empty list of list UUIDs.
        columnData.put(COLUMN_GROUP_LIST_ORDER, "");
        // Add for compatibility with LMDatabase storage
        columnData.put("raw_model", "");

        return databaseManager.addRecord(TABLE_GROUPS, columnData
                , getGroupName(), null);
    }

    /**
     * Setup list table for a group based on schema.
     * @param group
     * @return true if the table was added, false otherwise.
     */
    protected boolean addListTable(String group) {
        LMDatabaseStorageManager databaseManager = getDatabaseStorageManager();
        String listTableName = getListTableName(group);

        List<LMDatabaseColumn> list = getDatabaseColumnsForTableLists();
        LMDatabaseColumn[] columnsArray = new LMDatabaseColumn[list.size()];
        columnsArray = list.toArray(columnsArray);

        return databaseManager.addTable(listTableName, columnsArray, getGroupName(), null);
    }

    /**
     * Setup list item table for a group based on schema.
     * @param group
     * @return true if the table was added, false otherwise.
     */
    protected boolean addListItemTable(String group) {
        LMDatabaseStorageManager databaseManager = getDatabaseStorageManager();
        String itemTableName = getListItemTableName(group);

        List<LMDatabaseColumn> list = getDatabaseColumnsForTableListItems();
        LMDatabaseColumn[] columnsArray = new LMDatabaseColumn[list.size()];
        columnsArray = list.toArray(columnsArray);

        return databaseManager.addTable(itemTableName, columnsArray, getGroupName(), null);
    }

    /**
     * Retrieve lists data from a certain table
     * @param listOrder Order of list UUIDs to sort the result by.
     * @param whereClause 
     * @param whereClauseArgs
     * @param group
     * @return lists data
     */
    protected List<LFListModel> getPersistedListModels(List<String> listOrder, String whereClause, String[] whereClauseArgs, String group) {

        LMDatabaseStorageManager databaseManager = getDatabaseStorageManager();
        String listTable = getListTableName(group);

        String[] columns = new String[]{COLUMN_UUID, COLUMN_LIST_NAME, COLUMN_CREATION_TIME, COLUMN_MODIFY_TIME, COLUMN_LIST_ITEM_ORDER, COLUMN_PAYLOAD};
        LMDatabaseResultSet resultSet = databaseManager.retrieveRecords(whereClause, whereClauseArgs, columns, listTable, null, getGroupName(), null);

        // A failed query and a query with no rows both return null, never an empty list.
        if (resultSet == null) {
            return null;
        } else if (resultSet.getCount() <= 0) {
            resultSet.close();
            return null;
        }

        List<LFListModel> lists = new ArrayList<>(resultSet.getCount());
        ObjectMapper objectMapper = getPayloadJsonObjectMapper();

        while (resultSet.next()) {
            // The column indexes follow the order of the columns array above: 0 uuid, 1 name, 2
            // creation time, 3 mod time, 4 item order, 5 payload. Reordering that array means
            // changing these reads.
            String uuid = resultSet.getString(0);
            String name = resultSet.getString(1);

            Date creationTime = new Date(resultSet.getLong(2));
            Date modTime = new Date(resultSet.getLong(3));

            LFListModel listModel = new LFListModel(name, null, creationTime, modTime);
            listModel.setUuid(uuid);

            String listOrderBuffer = resultSet.getString(4);
            String[] listOrderArr = TextUtils.split(listOrderBuffer, ORDER_SEPARATOR);
            // An empty stored item order splits to no entries, so the model's item order stays
            // empty.
            listModel.getItemOrder().addAll(Arrays.asList(listOrderArr));

            String payloadJson = resultSet.getString(5);
            // The concrete payload class comes from the "@type" property in the stored JSON.
            // LFModel.class is only the declared base type.
            LFModel payload = LFJsonUtils.fromJSON(payloadJson, LFModel.class, objectMapper);
            listModel.setPayload(payload);

            lists.add(listModel);
        }

        resultSet.close();

        // Ordering is applied only here, against listOrder. listOrder is null for the lookups by
        // uuid and by name.
        lists = LFListUtils.sortListModels(lists, listOrder);

        return lists;
    }

    /**
     * Retrieve list item data from a certain table
     * @param listItemOrder
     * @param whereClause
     * @param whereClauseArgs
     * @param group
     * @return list items data
     */
    protected List<LFListItemModel> getPersistedListItemModels(List<String> listItemOrder, String whereClause, String[] whereClauseArgs, String group) {

        LMDatabaseStorageManager databaseManager = getDatabaseStorageManager();
        String listItemTable = getListItemTableName(group);

        String[] columns = new String[]{COLUMN_UUID, COLUMN_CREATION_TIME, COLUMN_MODIFY_TIME, COLUMN_PAYLOAD};
        LMDatabaseResultSet resultSet = databaseManager.retrieveRecords(whereClause, whereClauseArgs, columns, listItemTable, null
                , getGroupName(), null);

        if (resultSet == null) {
            return null;
        } else if (resultSet.getCount() <= 0) {
            resultSet.close();
            return null;
        }

        List<LFListItemModel> items = new ArrayList<>(resultSet.getCount());
        ObjectMapper objectMapper = getPayloadJsonObjectMapper();

        while (resultSet.next()) {
            // The indexes follow the columns array: 0 uuid, 1 creation time, 2 mod time, 3
            // payload.
            String uuid = resultSet.getString(0);

            Date createTime = new Date(resultSet.getLong(1));
            Date modTime = new Date(resultSet.getLong(2));

            LFListItemModel itemModel = new LFListItemModel(null, createTime, modTime);
            itemModel.setUuid(uuid);

            String payloadJson = resultSet.getString(3);
            LFModel payload = LFJsonUtils.fromJSON(payloadJson, LFModel.class, objectMapper);
            itemModel.setPayload(payload);

            items.add(itemModel);
        }

        resultSet.close();

        // Items are arranged by listItemOrder. For getItems this is the caller's in-memory item
        // order, not a value re-read from storage.
        items = LFListUtils.sortListItemModels(items, listItemOrder);

        return items;
    }

    /**
     * Ensures the group exists, then adds lists to storage
     * @param listModels
     * @param group
     * @return true if operation passes, false otherwise
     */
    protected boolean addLists(List<LFListModel> listModels, String group) {
        LMDatabaseStorageManager databaseManager = getDatabaseStorageManager();

        boolean isSuccess = false;
        // ensureGroupEntryExist runs its own transaction before this one begins. When called from
        // insertLists or addListsWithModel, both are opened while the caller's transaction is
        // still open.
        boolean transactionPass = ensureGroupEntryExist(group);

        if (!transactionPass) {
            LFLog.d("LFList", "insertLists cannot ensure group entry exist: "
                    + group);
            return false;
        }

        String listTableName = getListTableName(group);

        // Begin transaction
        databaseManager.beginExclusiveTransaction();
        try {
            Map<String, String> columnData = new HashMap<>();
            ObjectMapper objectMapper = getPayloadJsonObjectMapper();

            for (LFListModel list : listModels) {
                if (TextUtils.isEmpty(list.getUuid())) {
                    // A model without a UUID gets a random one, and it is written back into the
                    // caller's model.
                    String uuid = UUID.randomUUID().toString();
                    list.setUuid(uuid);
                }

                // One map is reused for every row, so it is cleared first. Otherwise a payload
                // from an earlier list would be written again for a later list whose payload is
                // null.
                columnData.clear();

                columnData.put(COLUMN_UUID, list.getUuid()); // UUID for new lists can be client generated or auto generated
                columnData.put(COLUMN_LIST_NAME, list.getName());
                // Every model must carry a creation and a mod time. A null Date throws
                // NullPointerException here.
                columnData.put(COLUMN_CREATION_TIME, String.valueOf(list.getCreateTime().getTime()));
                columnData.put(COLUMN_MODIFY_TIME, String.valueOf(list.getModTime().getTime()));
                List<String> itemOrder = list.getItemOrder();
                String itemOrderBuffer = TextUtils.join(ORDER_SEPARATOR, itemOrder);
                columnData.put(COLUMN_LIST_ITEM_ORDER, itemOrderBuffer);
                LFModel payload = list.getPayload();
                if (payload != null) {
                    String payloadJson = LFJsonUtils.toJSON(payload, objectMapper);
                    columnData.put(COLUMN_PAYLOAD, payloadJson);
                }
                // Add for compatibility with LMDatabase storage
                columnData.put("raw_model", "");

                isSuccess = databaseManager.addRecord(listTableName, columnData, getGroupName(), null);
                if (!isSuccess) {
                    return false;
                }
            }
        } finally {

            /* Decide if change is committed */
            databaseManager.finishTransaction(isSuccess);
        }

        return isSuccess;
    }

    /**
     * Ensures the group exists, then adds list items to storage
     * @param listItemModels
     * @param list
     * @param group
     * @return true if operation passes, false otherwise
     */
    protected boolean addItems(List<LFListItemModel> listItemModels
            , LFListModel list, String group) {

        LMDatabaseStorageManager databaseManager = getDatabaseStorageManager();

        boolean isSuccess = false;
        // Same as addLists: the group and its tables are made first, in their own transaction.
        boolean transactionPass = ensureGroupEntryExist(group);

        if (!transactionPass) {
            LFLog.d("LFList", "insertItems cannot ensure group entry exist: "
                    + group);
            return false;
        }

        String listItemTableName = getListItemTableName(group);

        // Begin transaction
        databaseManager.beginExclusiveTransaction();
        try {
            Map<String, String> columnData = new HashMap<>();
            ObjectMapper objectMapper = getPayloadJsonObjectMapper();

            for (LFListItemModel listItem : listItemModels) {
                if (TextUtils.isEmpty(listItem.getUuid())) {
                    String uuid = UUID.randomUUID().toString();
                    listItem.setUuid(uuid);
                }

                // Cleared for each item so that a payload from the previous item is not carried
                // over to an item whose payload is null.
                columnData.clear();

                columnData.put(COLUMN_UUID, listItem.getUuid());
                // list_uuid ties the item to its list. deleteAllItemsInList, getItems,
                // getItemCount and updateListModTimeFromItem all select on it.
                columnData.put(COLUMN_LIST_ITEMS_LIST_UUID, list.getUuid());
                // Each item must carry a creation and a mod time; a null Date throws
                // NullPointerException here.
                columnData.put(COLUMN_CREATION_TIME, String.valueOf(listItem.getCreateTime().getTime()));
                columnData.put(COLUMN_MODIFY_TIME, String.valueOf(listItem.getModTime().getTime()));
                LFModel payload = listItem.getPayload();
                if (payload != null) {
                    String payloadJson = LFJsonUtils.toJSON(payload, objectMapper);
                    columnData.put(COLUMN_PAYLOAD, payloadJson);
                }
                // Add for compatibility with LMDatabase storage
                columnData.put("raw_model", "");

                isSuccess = databaseManager.addRecord(listItemTableName, columnData, getGroupName(), null);
                if (!isSuccess) {
                    return false;
                }
            }
        } finally {

            /* Decide if change is committed */
            databaseManager.finishTransaction(isSuccess);
        }

        return isSuccess;
    }

    /**
     * Insert uuids to meta storage system
     * @param listUuidsInOrder in the same order as intended to be inserted
     * @param group
     * @return true if add operation passes and false otherwise
     */
    protected boolean addListOrderUuidsToGroupListOrder(List<String> listUuidsInOrder
            , String group) {

        boolean result = false;
        List<String> listOrder = getListUuidsInOrder(group);

        if (listOrder == null) {
            // Break out of entire operation because group record does not exist
            LFLog.assertFail("LFList", "getListUuidsInOrder returned null, " +
                    "group record does not exist for group: " + group);
            result = false;
        } else {
            // New UUIDs are appended after the existing ones in the order given.
            listOrder.addAll(listUuidsInOrder);
            result = updateListOrder(listOrder, group);
        }

        return result;
    }

    /**
     * Insert uuids at given intended insertion index into list order
     * @param index starting insertion index
     * @param listUuidsInOrder in the same order as intended to be inserted
     * @param group
     * @return true if add operation passes and false otherwise
     * @throws IndexOutOfBoundsException
     */
    protected boolean addListOrderUuidsToGroupListOrder(int index, List<String> listUuidsInOrder
            , String group) throws IndexOutOfBoundsException {

        // Negative indexes are rejected before the group's order is read. Indexes above the size
        // are rejected later by List.addAll.
        if (index < 0) {
            throw new IndexOutOfBoundsException("index has to be greater " +
                    "than or equal to 0: " + index);
        }

        boolean result = false;
        List<String> listOrderUuid = getListUuidsInOrder(group);

        if (listOrderUuid == null) {
            // Break out of entire operation because group record does not exist
            LFLog.assertFail("LFList", "getListUuidsInOrder returned null, " +
                    "group record does not exist for group: " + group);
            result = false;
        } else {
            // Example: order [a, b], index 1, UUIDs [x, y] gives [a, x, y, b]. An index larger
            // than the current size throws IndexOutOfBoundsException from addAll.
            listOrderUuid.addAll(index, listUuidsInOrder);
            result = updateListOrder(listOrderUuid, group);
        }

        return result;
    }

    protected boolean addItemUuidsInOrderToListItemOrder(List<String> itemUuidsInOrder
            , LFListModel list, String group) {
        boolean result = false;

        // The copy is taken before the model is changed. If persisting the new order fails, the
        // in-memory order is put back and keeps matching the stored item_order.
        List<String> backupItemOrder = new ArrayList<>(list.getItemOrder());
        list.getItemOrder().addAll(itemUuidsInOrder);
        // updateItemOrder stores the whole of the list's current item order, not just the added
        // UUIDs.
        result = updateItemOrder(list, group);

        if (!result) {
            list.getItemOrder().clear();
            list.getItemOrder().addAll(backupItemOrder);
        }

        return result;
    }

    /**
     * Inserts items into list item order from starting specified index
     * @param index starting insertion index
     * @param itemUuidsInOrder in the same order as intended to be inserted
     * @param list list that contains the items
     * @param group list belongs to
     * @return true if add operation passes and false otherwise
     * @throws IndexOutOfBoundsException
     */
    protected boolean addItemUuidsInOrderToListItemOrder(int index, List<String> itemUuidsInOrder
            , LFListModel list, String group) throws IndexOutOfBoundsException {

        // Negative indexes are rejected before the list model is touched.
        if (index < 0) {
            throw new IndexOutOfBoundsException("index has to be greater " +
                    "than or equal to 0: " + index);
        }

        boolean result = false;

        // Restored from this copy on failure, so the model's order never differs from storage
        // after a false return.
        List<String> backupItemOrder = new ArrayList<>(list.getItemOrder());
        // Example: item order [a, b, c], index 3, UUIDs [x] gives [a, b, c, x]. An index above the
        // size throws from addAll.
        list.getItemOrder().addAll(index, itemUuidsInOrder);
        result = updateItemOrder(list, group);

        if (!result) {
            list.getItemOrder().clear();
            list.getItemOrder().addAll(backupItemOrder);
        }

        return result;
    }

    protected boolean removeUuidFromGroupListOrder(Set<String> uuids, String group) {
        boolean result = false;
        HashSet<String> uuidsHashSet;
        // removeAll looks each order entry up in this set, so a HashSet makes each lookup constant
        // time. A set that is already a HashSet is used as is; any other set is copied.
        if (uuids instanceof HashSet) {
            uuidsHashSet = (HashSet<String>) uuids;
        } else {
            uuidsHashSet = new HashSet<>(uuids);
        }
        List<String> listOrder = getListUuidsInOrder(group);

        if (listOrder == null) {
            // Break out of entire operation because group record does not exist
            LFLog.assertFail("LFList", "getListUuidsInOrder returned null, " +
                    "group record does not exist for group: " + group);
            result = false;
        } else {
            // Removes every occurrence. Example: order [a, b, c] with {b} gives [a, c]. UUIDs not
            // in the order are ignored.
            listOrder.removeAll(uuidsHashSet);
            result = updateListOrder(listOrder, group);
        }

        return result;
    }

    protected boolean removeUuidFromListItemOrder(Set<String> uuids, LFListModel list
            , String group) {
        boolean result = false;
        HashSet<String> uuidsHashSet;
        if (uuids instanceof HashSet) {
            uuidsHashSet = (HashSet<String>) uuids;
        } else {
            uuidsHashSet = new HashSet<>(uuids);
        }

        // Kept so a failed write does not leave the model without the removed UUIDs while the
        // stored order still has them.
        List<String> backupOrder = new ArrayList<>(list.getItemOrder());
        // UUIDs not present in the item order are ignored. Every occurrence of a present one is
        // removed.
        list.getItemOrder().removeAll(uuidsHashSet);
        result = updateItemOrder(list, group);

        if (!result) {
            list.getItemOrder().clear();
            list.getItemOrder().addAll(backupOrder);
        }

        return result;
    }

    protected boolean deletePersistedModels(String tableName, Set<String> uuids) {
        boolean result = false;
        LMDatabaseStorageManager databaseManager = getDatabaseStorageManager();

        // Begin transaction
        databaseManager.beginExclusiveTransaction();
        try {

            // Delete models from storage
            for (String uuid : uuids) {
                // Empty UUIDs stop the loop before anything is removed for them, and the call
                // returns false.
                if (TextUtils.isEmpty(uuid)) {
                    LFLog.d("LFList", "deletePersistedModels cannot operate on empty UUID");
                    return false;

                }

                // Each UUID must match exactly one row. A missing UUID makes this return false,
                // with result false when the transaction is finished.
                result = deletePersistedModelByUuid(tableName, uuid);
                if (!result) {
                    return false;
                }
            }
        } finally {

            /* Decide if change is committed */
            databaseManager.finishTransaction(result);
        }

        return result;
    }

    protected boolean deletePersistedModelByUuid(String tableName, String uuid) {
        LMDatabaseStorageManager databaseManager = getDatabaseStorageManager();

        final String whereClause = "uuid=?";
        final String[] whereClauseArgs = { uuid };

        int removeRowCount = databaseManager.removeRecords(tableName, whereClause,
                whereClauseArgs, getGroupName(), null);

        // uuid is primary key, remove row count must be 1
        return removeRowCount == 1;
    }

    /**
     * Fails when the group row is missing, so every write path that calls it is rolled back for an
     * unknown group.
     */
    protected boolean updateGroupModTime(String group, long curTimeInMillis) {
        boolean result = false;

        LMDatabaseStorageManager databaseManager = getDatabaseStorageManager();
        Map<String, String> columnData = new HashMap<>(1);

        columnData.put(COLUMN_MODIFY_TIME, String.valueOf(curTimeInMillis));

        String whereClause = String.format("%s=?", COLUMN_GROUP_NAME);
        String[] whereClauseArgs = { group };

        int updatedRowCount = databaseManager.updateRecords(columnData, TABLE_GROUPS
                , whereClause, whereClauseArgs, getGroupName(), null);

        // group name is PRIMARY KEY you should NOT see 1 < updatedRowCount
        result = (updatedRowCount == 1);

        return result;
    }

    protected boolean updateListModTimeFromList(String listUuid, long curTimeInMillis, String group) {
        String listTable = getListTableName(group);
        return updateModTimeColumn(listTable, listUuid, curTimeInMillis);
    }

    protected boolean updateListModTimeFromItem(String listItemUuid, long curTimeInMillis, String group) {
        boolean result = false;

        LMDatabaseStorageManager databaseStorageManager = getDatabaseStorageManager();
        String listItemTable = getListItemTableName(group);

        String[] selectColumns = { COLUMN_LIST_ITEMS_LIST_UUID };
        String whereClause = String.format("%s=?", COLUMN_UUID);
        String[] whereArgs = { listItemUuid };

        LMDatabaseResultSet resultSet = databaseStorageManager.retrieveRecords(whereClause
                , whereArgs, selectColumns, listItemTable, getGroupName(), null);

        // Exactly one item row must match the UUID; otherwise no list mod time is changed and
        // false is returned.
        if (resultSet == null) {
            return false;
        } else if (resultSet.getCount() != 1) {
            /* Exactly one item is expected for the item uuid. */
            resultSet.close();
            return false;
        } else if (!resultSet.next()) {
            resultSet.close();
            return false;
        } else {
            String listUuid = resultSet.getString(0);
            resultSet.close();

            result = updateListModTimeFromList(listUuid, curTimeInMillis, group);
        }

        return  result;
    }

    protected boolean updateItemModTimeFromItem(String listItemUuid, long curTimeInMillis, String group) {
        String itemTable = getListItemTableName(group);
        return updateModTimeColumn(itemTable, listItemUuid, curTimeInMillis);
    }

    protected boolean updateModTimeColumn(String tableName, String uuid, long curTimeInMillis) {
        boolean result = false;

        LMDatabaseStorageManager databaseManager = getDatabaseStorageManager();
        Map<String, String> columnData = new HashMap<>(1);

        columnData.put(COLUMN_MODIFY_TIME, String.valueOf(curTimeInMillis));

        String whereClause = String.format("%s=?", COLUMN_UUID);
        String[] whereClauseArgs = { uuid };

        int updatedRowCount = databaseManager.updateRecords(columnData, tableName
                , whereClause, whereClauseArgs, getGroupName(), null);

        // uuid is PRIMARY KEY you should NOT see 1 < updatedRowCount
        result = (updatedRowCount == 1);

        return result;
    }

    protected long getCurTimeInMillis() {
        return System.currentTimeMillis();
    }

    /**
     * Built once and cached. The method is synchronized so that concurrent first calls create only
     * one mapper, and every later call returns the same instance.
     */
    protected synchronized ObjectMapper getPayloadJsonObjectMapper() {
        if (mObjectMapper != null) {
            return mObjectMapper;
        }

        mObjectMapper = new ObjectMapper();

        // Deserialization configs
        mObjectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        // Stored payloads may hold properties or enum constants the current classes no longer
        // have. With these settings such rows still load: unknown properties are ignored and
        // unknown enum values become null.
        mObjectMapper.configure(DeserializationFeature.READ_UNKNOWN_ENUM_VALUES_AS_NULL, true);

        // Payloads carry their concrete class name in the "@type" property
        StdTypeResolverBuilder typeResolver = new StdTypeResolverBuilder();
        // JsonTypeInfo.Id.CLASS writes the fully qualified class name of each payload. Renaming or
        // moving a payload class leaves rows already stored with a name that no longer resolves.
        typeResolver.init(JsonTypeInfo.Id.CLASS, null);
        typeResolver.inclusion(JsonTypeInfo.As.PROPERTY);

        typeResolver.typeProperty("@type");
        // Payloads are both written (LFJsonUtils.toJSON) and read (LFJsonUtils.fromJSON) with this
        // one mapper. Changing the typing setup changes what new rows contain and how old rows are
        // read. A "@type" name the validator below does not accept makes deserialization of that
        // payload fail.
        mObjectMapper.setDefaultTyping(typeResolver);

        // Type ids are resolved only to payload models and the JDK value and collection types they contain
        mObjectMapper.setPolymorphicTypeValidator(BasicPolymorphicTypeValidator.builder()
                .allowIfSubType(LFModel.class)
                .allowIfSubType("java.util.")
                .allowIfSubType("java.lang.")
                .build());

        return mObjectMapper;
    }

    protected List<String> getListUuidsAsList(Collection<LFListModel> listModels) {
        return LFListUtils.getListUuidsAsList(listModels);
    }

    protected boolean isListOfValidPersistanceState(LFListModel list,
                                                    LFListUtils.PersistedState persistedState) {
        return LFListUtils.isListOfValidPersistanceState(list, persistedState);
    }

    protected List<String> getItemUuidsAsList(Collection<LFListItemModel> items) {
        return LFListUtils.getItemUuidsAsList(items);
    }

    protected boolean isListItemOfValidPersistanceState(LFListItemModel listItem,
                                                        LFListUtils.PersistedState persistedState) {
        return LFListUtils.isListItemOfValidPersistanceState(listItem, persistedState);
    }

    protected HashSet<String> getItemUuidsAsHashSet(Collection<LFListItemModel> items) {
        return LFListUtils.getItemUuidsAsHashSet(items);
    }

    /**
     * Returns the current "App Specific" version of the data structures of this group.
     */
    @Override
    public int currentAppGroupVersion() {
        /* Start with version 1 */
        return 1;
    }

    /**
     * Returns the unique name for this group.
     */
    @Override
    public String getGroupName() {
        return DB_GROUP;
    }

    /**
     * Step 0 -> 1 : Build the tables for this structure set
     *
     * @return true if the tables were created, false otherwise
     */
    @Override
    public boolean upgradeDBFromVersion0to1() {

        LMDatabaseStorageManager databaseStorageManager = getDatabaseStorageManager();
        // Starts true so that, if createTables throws, the finally block still finishes with the
        // value set here.
        boolean result = true;
        // Begin transaction
        databaseStorageManager.beginExclusiveTransaction();

        try {
            /* Add the TABLES */
            result = createTables(getTableNames());
        } finally {
            /* End the transaction */
            databaseStorageManager.finishTransaction(result);
        }

        return result;
    }

    /**
     * <p/>
     * This method is used during the building of the tables.
     *
     * @return an array of table names to create
     */
    String[] getTableNames() {

        // Only the Groups table is made at upgrade time. The per-group list and item tables are
        // made later by ensureGroupEntryExist.
        return new String[]{TABLE_GROUPS};
    }

    /**
     * @return the list of columns which identify the Group table structure.
     */
    public List<LMDatabaseColumn> getDatabaseColumnsForTableGroups() {

        List<LMDatabaseColumn> columns = new ArrayList<>();

        columns.add(new LMDatabaseColumn(COLUMN_GROUP_NAME, 1, 12));
        columns.add(new LMDatabaseColumn(COLUMN_CREATION_TIME, 3));
        columns.add(new LMDatabaseColumn(COLUMN_MODIFY_TIME, 3));
        columns.add(new LMDatabaseColumn(COLUMN_GROUP_LIST_ORDER, 1));

        return columns;
    }

    /**
     * @return the list of columns which identify the List table structure.
     */
    public List<LMDatabaseColumn> getDatabaseColumnsForTableLists() {

        List<LMDatabaseColumn> columns = new ArrayList<>();

        columns.add(new LMDatabaseColumn(COLUMN_UUID, 1, 12));
        columns.add(new LMDatabaseColumn(COLUMN_LIST_NAME, 1));
        columns.add(new LMDatabaseColumn(COLUMN_CREATION_TIME, 3));
        columns.add(new LMDatabaseColumn(COLUMN_MODIFY_TIME, 3));
        columns.add(new LMDatabaseColumn(COLUMN_LIST_ITEM_ORDER, 1));
        columns.add(new LMDatabaseColumn(COLUMN_PAYLOAD, 1, 11, true, false, null));
        columns.add(new LMDatabaseColumn(COLUMN_DELETED, 3, 11, false, false, "0"));
        columns.add(new LMDatabaseColumn(COLUMN_DIRTY, 3, 11, false, false, "0"));
        // Add for compatibility with LMDatabase storage
        columns.add(new LMDatabaseColumn("raw_model", 1));

        return columns;
    }

    /**
     * @return the list of columns which identify the ListItem table structure.
     */
    public List<LMDatabaseColumn> getDatabaseColumnsForTableListItems() {

        List<LMDatabaseColumn> columns = new ArrayList<>();

        columns.add(new LMDatabaseColumn(COLUMN_UUID, 1, 12));
        columns.add(new LMDatabaseColumn(COLUMN_LIST_ITEMS_LIST_UUID, 3));
        columns.add(new LMDatabaseColumn(COLUMN_CREATION_TIME, 3));
        columns.add(new LMDatabaseColumn(COLUMN_MODIFY_TIME, 3));
        columns.add(new LMDatabaseColumn(COLUMN_PAYLOAD, 1, 11, true, false, null));
        columns.add(new LMDatabaseColumn(COLUMN_DELETED, 3, 11, false, false, "0"));
        columns.add(new LMDatabaseColumn(COLUMN_DIRTY, 3, 11, false, false, "0"));
        // Add for compatibility with LMDatabase storage
        columns.add(new LMDatabaseColumn("raw_model", 1));

        return columns;
    }

    /**
     * <p/>
     * Used at the creation of the list table. Creates an index for the list's name
     *
     * @param group the target group to add to the index
     * @return true if added false otherwise
     */
    @SuppressWarnings("PointlessBooleanExpression")
    boolean addIndexForTableList(String group) {

        boolean result = true;

        LMDatabaseStorageManager databaseManager = getDatabaseStorageManager();

        String listTableName = getListTableName(group);

        String[] indexFields = new String[]{
                COLUMN_LIST_NAME,
        };

        boolean success = databaseManager.addIndex(INDEX_LIST_NAME, listTableName, indexFields, false, getGroupName(), null);

        if (!success) {
            LFLog.d("LFList", "addIndexForTableList failed to add index for " + INDEX_LIST_NAME);
            // This always makes result false, so a failed index makes the group creation step
            // fail.
            result &= false;
        }

        return result;
    }

    /**
     * <p/>
     * Used at the creation of the list items table. Creates an index for the list UUID
     *
     * @param group the target group to add to the index
     * @return true if added false otherwise
     */
    @SuppressWarnings("PointlessBooleanExpression")
    boolean addIndexForTableListItems(String group) {

        boolean result = true;

        LMDatabaseStorageManager databaseManager = getDatabaseStorageManager();

        String listItemTableName = getListItemTableName(group);

        String[] indexFields = new String[]{
                COLUMN_LIST_ITEMS_LIST_UUID,
        };

        boolean success = databaseManager.addIndex(INDEX_LIST_ITEMS_UUID, listItemTableName, indexFields, false, getGroupName(), null);

        if (!success) {
            LFLog.d("LFList", "addIndexForTableListItems failed to add index for " + INDEX_LIST_ITEMS_UUID);
            // A failed index turns result false, which rolls back the group creation in
            // ensureGroupEntryExist.
            result &= false;
        }

        return result;
    }
}
