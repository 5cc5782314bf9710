package com.obletix.mobile.manager.list;

import com.obletix.mobile.foundation.LFLog;
import com.obletix.mobile.foundation.model.LFModel;
import com.obletix.mobile.foundation.model.list.LFListItemModel;
import com.obletix.mobile.foundation.model.list.LFListModel;
import com.obletix.mobile.foundation.util.LFListUtils;
import org.apache.commons.lang.Validate;
import com.obletix.mobile.manager.storage.database.LMDatabaseStorageManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;

/**
 * A list management class.  List management involves managing consumer information as a list.  As such, all
 * management is done offline (i.e., not CI services are used).  Lists are persisted through a database
 * storage manager.
 * <br>
 * Lists are containers that contain list item model objects.  The payload can either be set on the list or the
 * List Items.  The {@link LFListModel} and {@link LFListItemModel} contain additional information about a list
 * and its items.<br>
 * For example, to use a list as a container for offers you would set the offer as the payload of a list item.
 * Several items that contain offers could be added to a list.<br>
 * <br>
 * The order of the lists can be retrieved/set at any time (see {@link LMListManager#updateListOrder}
 * {@link #updateListOrderById}).
 */
public class LMListManager {
    /**
     * The database storage manager is responsible for managing the database.  The List
     * package includes its own database helper class.
     */
    protected LMDatabaseStorageManager mDatabaseStorageManager;
    /**
     * Built by createDBHelper() in the constructor, so a subclass can supply its own helper. Every
     * public method below delegates to this helper.
     */
    protected LMListManagerDatabaseHelper mDBHelper;
    
    
    /**
     * Constructor.
     */
    public LMListManager(LMDatabaseStorageManager databaseStorageManager) {
        // Checked before createDBHelper() runs, so an override never receives a null storage
        // manager.
        Validate.notNull(databaseStorageManager);
        mDatabaseStorageManager = databaseStorageManager;
        // This is an overridable call made from the constructor. A subclass override runs before
        // the subclass's own fields are initialised and must not rely on them.
        mDBHelper = createDBHelper(mDatabaseStorageManager);
        // A factory override that returns null fails here rather than on the first delegated call.
        Validate.notNull(mDBHelper);
    }
    
    
    /***************************************
     * API for List Management
     **************************************/
    public boolean isGroupCreated(String groupName) {
        return mDBHelper.isGroupCreated(groupName);
    }
    
    public boolean deleteGroup(String groupName) {
        return mDBHelper.deleteGroup(groupName);
    }

    public List<String> getGroups() {
        return mDBHelper.getGroups();
    }

    public Date getGroupModTime(String groupName) {
        return mDBHelper.getGroupModTime(groupName);
    }
    /**
     * Retrieves a list via its uuid.
     */
    public LFListModel getList(String listUuid, String groupName) {
        return mDBHelper.getList(listUuid, groupName);
    }
    
    /**
     * Retrieves all lists in a group
     */
    public List<LFListModel> getLists(String groupName) {
        return mDBHelper.getLists(groupName);
    }
    
    /**
     * Retrieves all lists by given name
     */
    public List<LFListModel> getListsByName(String listName, String groupName) {
    	return mDBHelper.getListsByName(listName, groupName);
    }

    /**
     * Updates the underlying list order in the database. <br>
     *
     * @param listsInOrder an ordered list of LFListModel objects.
     * @param groupName (optional) for a list group
     * @return true if successful
     */
    public boolean updateListOrder(List<LFListModel> listsInOrder, String groupName) {
        // Only the uuids of the models matter for ordering. Other fields on the passed models are
        // not written by this call.
        List<String> uuidOrder = LFListUtils.getListUuidsAsList(listsInOrder);
        
        return updateListOrderById(uuidOrder, groupName);
    }

    /**
     * Put all existing lists in the order of the give uuids.
     *
     * @param listUuidsInOrder an ordered list of list uuids
     * @param groupName (optional) for a list group
     * @return true if successful
     */
    public boolean updateListOrderById(List<String> listUuidsInOrder, String groupName) {
        return mDBHelper.updateListOrder(listUuidsInOrder, groupName);
    }

    /**
     * Retrieves a list of list uuids from the database in order.
     *
     * @param groupName (optional) for a list group
     * @return an ordered list of all list uuids in the database (for use with getList).
     */
    public List<String> getListOrder(String groupName) {
        return mDBHelper.getListUuidsInOrder(groupName);
    }

    /**
     * Create and insert lists and initially set the payloads into the database. This is a convenience
     * method for quickly creating list model objects. <br>
     *
     * The size of the listNames and payloadsInOrder lists must be equal.<br>
     *
     * The return list is the list that is stored (the list in the database is in the same order) in the
     * database at the specified index.
     *
     * @param index the index in the database to start inserting at.
     * @param listNames an ordered list of list names to create for each associated with payloadsInOrder
     * @param payloadsInOrder an ordered list of payloads, one payload for each list created of type listNames.
     * @param groupName (optional) for a list group
     * @return An ordered list of the lists created and inserted into the database. Null if error.
     */
    public List<LFListModel> insertListsWithPayload(int index, List<String> listNames, List<LFModel> payloadsInOrder, String groupName) {
        // Returns null when the names or payloads are null, empty or of unequal length. The
        // failure is logged as an assert.
        List<LFListModel> listsInOrder = createListModels(listNames, payloadsInOrder);
        
        // Only the uuids of the models matter for ordering.
        boolean success = mDBHelper.insertLists(index, listsInOrder, groupName);
        // The caller gets null both when the models were rejected and when the insert failed.
        // Otherwise it gets the same model objects that were handed to the helper.
        if (!success) {
            listsInOrder = null;
        }

        return listsInOrder;
    }

    /**
     * Insert the lists at the index as specified into the database.
     *
     * @param index the index in the database to start inserting at.
     * @param listsInOrder the lists to insert into the database.
     * @param groupName (optional) for a list group
     * @return true if successful
     */
    public boolean insertLists(int index, List<LFListModel> listsInOrder, String groupName) {
        return mDBHelper.insertLists(index, listsInOrder, groupName);
    }

    /**
     * Create and initially set the lists with the payloads. This is a convenience method for quickly creating
     * list model objects, which are then added to the database.  <br>
     *
     * The size of the listNames and payloadsInOrder lists must be equal.<br>
     *
     * @param listNames an ordered list of list names to create for each associated with payloadsInOrder
     * @param payloadsInOrder an ordered list of payloads, one payload for each list created of type listNames.
     * @param groupName (optional) for a list group
     * @return An ordered list of the lists created and added to the database. Null if error.
     */
    public List<LFListModel> addListsWithNameAndPayload(List<String> listNames, List<LFModel> payloadsInOrder, String groupName) {
        // Same validation as insertListsWithPayload: non-empty names and payloads of equal size,
        // or null.
        List<LFListModel> listsInOrder = createListModels(listNames, payloadsInOrder);
        
        // Unlike insertLists, no index is given; placement is left to the helper.
        boolean success = mDBHelper.addListsWithModel(listsInOrder, groupName);
        // Null covers both rejected input and a failed add, so a null result does not say which
        // one happened.
        if (!success) {
            listsInOrder = null;
        }

        return listsInOrder;
    }

    /**
     * Add the lists to the database.
     *
     * @param listsInOrder the lists to add to the database.
     * @param groupName (optional) for a list group
     * @return true if successful
     */
    public boolean addLists(List<LFListModel> listsInOrder, String groupName) {
        return mDBHelper.addListsWithModel(listsInOrder, groupName);
    }


    /**
     * Update the given list.
     */
    public boolean updateList(LFListModel list, String groupName) {
        return mDBHelper.updateList(list, groupName);
    }

    /**
     * Remove the lists.
     *
     * @param lists to remove
     * @param groupName (optional) for a list group
     * @return true if successful
     */
    public boolean deleteLists(Set<LFListModel> lists, String groupName) {
        // Lists are matched for deletion by uuid only, so a model with a stale name or payload
        // still deletes the stored list.
        Set<String> uuids = LFListUtils.getListUuidsAsHashSet(lists);
        
        return deleteListsById(uuids, groupName);
    }

    /**
     * Remove the lists identified by the uuids.
     *
     * @param listUuids set of lists to remove
     * @param groupName (optional) for a list group
     * @return  true if successful
     */
    public boolean deleteListsById(Set<String> listUuids, String groupName) {
        return mDBHelper.deleteLists(listUuids, groupName);
    }
    
    /*****************************************
     * API for List Item Management
     ****************************************/
    /**
     * Get the number of items in a list.
     */
    public int getItemCount(LFListModel listModel, String groupName) {
        return mDBHelper.getItemCount(listModel, groupName);
    }

    /**
     * Returns the item as specified by the uuid.
     */
    public LFListItemModel getItem(String itemUuid, String groupName) { return mDBHelper.getItem(itemUuid, groupName); };
    
    /**
     * Retrieves all list items associated with a list in the database.
     * 
     * @return the list item models of the list
     */
    public List<LFListItemModel> getItems(LFListModel list, String groupName) {
    	return mDBHelper.getItems(list, groupName);
    }

    /**
     * Create and initially set the list items at the given index into the database.  This is a convenience method
     * for quickly creating list item model objects.
     *
     * @param index the index in the list to start inserting at.
     * @param payloadsInOrder an ordered list of payloads, one for each list item created
     * @param list to insert into
     * @param groupName (optional) for a list group
     * @return an ordered list of list items, one for each payload in payloadsInOrder. Null if error.
     */
    public List<LFListItemModel> insertItemsWithPayload(int index, List<LFModel> payloadsInOrder, LFListModel list, String groupName) {
        // Null from createListItemModels when payloadsInOrder is null or empty. That null is still
        // passed on to insertItems.
        List<LFListItemModel> itemsInOrder = createListItemModels(payloadsInOrder);
        
        // index is a position within the given list's items, not within the group's lists.
        boolean success = mDBHelper.insertItems(index, itemsInOrder, list, groupName);
        // Null means either no payloads were given or the insert failed.
        if (!success) {
            itemsInOrder = null;
        }
        
        return itemsInOrder;
    }

    /**
     * Insert list items into the database.
     *
     * @param index the index in the list to start inserting at.
     * @param itemsInOrder ordered list of list item models to insert into the list
     * @param list to insert into
     * @param groupName (optional) for a list group
     * @return true if successful
     */
    public boolean insertItems(int index, List<LFListItemModel> itemsInOrder, LFListModel list, String groupName) {
        return mDBHelper.insertItems(index, itemsInOrder, list, groupName);
    }

    /**
     * Create and initially set the list items in the given list into the database.  This is a convenience method
     * for quickly creating list item model objects.
     *
     * @param payloadsInOrder an ordered list of payloads, one for each list item created
     * @param list to add the items to
     * @param groupName (optional) for a list group
     * @return an ordered list of list items, one for each payload in payloadsInOrder. Null if error.
     */
    public List<LFListItemModel> addItemsWithPayload(List<LFModel> payloadsInOrder, LFListModel list, String groupName) {
        // One item model is built per payload, in payload order. For an empty or null payload list
        // the result is null.
        List<LFListItemModel> itemsInOrder = createListItemModels(payloadsInOrder);
        
        boolean success = mDBHelper.addItemsWithModel(itemsInOrder, list, groupName);
        // The returned items are the same objects passed to the helper, so callers can read their
        // uuids after a successful add.
        if (!success) {
            itemsInOrder = null;
        }
        
        return itemsInOrder;
    }

    /**
     * Add the list items to the list in the database.
     *
     * @param itemsInOrder ordered list of list item models to add to the list
     * @param list to add the items to
     * @param groupName (optional) for a list group
     * @return true if successful
     */
    public boolean addItems(List<LFListItemModel> itemsInOrder, LFListModel list, String groupName) {
        return mDBHelper.addItemsWithModel(itemsInOrder, list, groupName);
    }

    /**
     * Update a list item in the database.
     *
     * @param listItem to update
     * @param groupName (optional) for a list group
     * @return true if successful.
     */
    public boolean updateItem(LFListItemModel listItem, String groupName) {
        return mDBHelper.updateItem(listItem, groupName);
    }

    /**
     * Update the order of the list's items in the database.
     *
     * @param list to update
     * @param groupName (optional) for a list group
     * @return true if successful.
     */
    public boolean updateItemOrder(LFListModel list, String groupName) {
        return mDBHelper.updateItemOrder(list, groupName);
    }

    /**
     * Remove list items from the list.
     *
     * @param items to remove from the list
     * @param list the list to remove the items from
     * @param groupName (optional) for a list group
     * @return true if successful
     */
    public boolean deleteItemsFromList(Set<LFListItemModel> items, LFListModel list, String groupName) {
        return mDBHelper.deleteItemsFromList(items, list, groupName);
    }

    /**
     * Delete list items in the database specified by their uuid.
     *
     * @param uuids identifies the list items to remove
     * @param groupName (optional) for a list group
     * @return true if successful
     */
    public boolean deleteItemsById(Set<String> uuids, String groupName) {
        return mDBHelper.deleteItems(uuids, groupName);
    }
    
    /**
     * A factory method to create the List Manager's database helper
     */
    protected LMListManagerDatabaseHelper createDBHelper(LMDatabaseStorageManager databaseStorageManager) {
        // Override point for subclasses. The constructor calls it once, and the result must be
        // non-null.
        return new LMListManagerDatabaseHelper(databaseStorageManager);
    }
    
    /********************************
     * Helper Methods
     ********************************/
    protected List<LFListModel> createListModels(List<String> listNames, List<LFModel> payloadsInOrder) {
        // Stays null on any validation failure; callers treat null as an error.
        List<LFListModel> listsInOrder = null;

        // Payloads are checked before names. If both are empty, only the payload message is
        // logged.
        if (payloadsInOrder == null || payloadsInOrder.size() == 0) {
            LFLog.assertFail("LFList", "no payloadsInOrder provided!");
        } else if (listNames == null || listNames.size() == 0) {
            LFLog.assertFail("LFList", "no listNames provided!");
        } else if (listNames.size() != payloadsInOrder.size()) {
            // Names and payloads are paired by index, so a size mismatch is rejected instead of
            // truncated.
            LFLog.assertFail("LFList", "listNames and payloadsInOrder must be the same size");
        } else {
            // One timestamp is taken for the whole batch. Every created list gets it as both of
            // its dates, so they compare equal.
            Date currentTime = new Date();
            listsInOrder = new ArrayList<LFListModel>(listNames.size());
            // Example: names ["A", "B"] with payloads [p1, p2] give two lists, A carrying p1 and B
            // carrying p2, in that order.
            for (int i = 0; i < listNames.size(); i++) {
                String name = listNames.get(i);
                LFModel payload = payloadsInOrder.get(i);
                LFListModel list = new LFListModel(name, payload, currentTime, currentTime);
                listsInOrder.add(list);
            }
        }

        return listsInOrder;
    }

    protected List<LFListItemModel> createListItemModels(List<LFModel> payloadsInOrder) {
        List<LFListItemModel> listsInOrder = null;

        // An empty payload list is treated as an error, not as a request to create zero items.
        if (payloadsInOrder == null || payloadsInOrder.size() == 0) {
            LFLog.assertFail("LFList", "no payloadsInOrder provided!");
        } else  {
            // All items in the batch share one timestamp for both dates.
            Date currentTime = new Date();
            listsInOrder = new ArrayList<LFListItemModel>(payloadsInOrder.size());
            for (LFModel payload : payloadsInOrder) {
                LFListItemModel list = new LFListItemModel(payload, currentTime, currentTime);
                listsInOrder.add(list);
            }
        }

        return listsInOrder;
    }
}
