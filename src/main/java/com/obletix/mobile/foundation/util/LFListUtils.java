package com.obletix.mobile.foundation.util;

import android.text.TextUtils;

import com.obletix.mobile.foundation.LFLog;
import com.obletix.mobile.foundation.model.list.LFListItemModel;
import com.obletix.mobile.foundation.model.list.LFListModel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * This utility class provides support for validating {@link LFListModel} and {@link LFListItemModel} objects.
 */
public class LFListUtils
{
    public enum PersistedState
    {
        PERSISTED, NOT_PERSISTED
    }

    /**
     * A validation helper method to help clients ensure that a list is in an expected state.
     * This method logs messages when the list is not in a valid state.
     *
     * @param list The list to check for validity.
     * @param validPersistedState The {@link PersistedState} to enforce.
     * @return A boolean, where true indicates a valid list persistance state, and false indicates a invalid state.
     */
    public static boolean isListOfValidPersistanceState(LFListModel list, PersistedState validPersistedState)
    {
        boolean isValid = true;

        if (list == null)
        {
            LFLog.d("LFList", "<list> cannot be null");
            isValid = false;
        }
        else
        {
            boolean isPersisted = !TextUtils.isEmpty(list.getUuid());

            if (validPersistedState == PersistedState.PERSISTED)
            {
                if (!isPersisted)
                {
                    LFLog.d("LFList", "<list> should be persisted: uuid should not be empty");
                    isValid = false;
                }
            }
            else
            {
                if (isPersisted)
                {
                    LFLog.d("LFList", "<list> should not have been persisted: uuid should be empty");
                    isValid = false;
                }
            }
        }

        return isValid;
    }

    /**
     * A validation helper method to help clients ensure that a list item is in an expected state.
     * This method logs messages when the list item is not in a valid state.
     *
     * @param listItem The listItem to check for validity.
     * @param validPersistedState The {@link PersistedState} to enforce.
     * @return A boolean, where true indicates a valid list item persistance state, and false indicates a invalid state.
     */
    public static boolean isListItemOfValidPersistanceState(LFListItemModel listItem, PersistedState validPersistedState)
    {
        boolean isValid = true;

        if (listItem == null)
        {
            LFLog.d("LFList", "<listItem> cannot be null");
            isValid = false;
        }
        else
        {
            boolean isPersisted = !TextUtils.isEmpty(listItem.getUuid());

            if (validPersistedState == PersistedState.PERSISTED)
            {
                if (!isPersisted)
                {
                    LFLog.d("LFList", "<listItem> should be persisted: uuid should not be empty");
                    isValid = false;
                }
            }
            else
            {
                if (isPersisted)
                {
                    LFLog.d("LFList", "<listItem> should not have been persisted: uuid should be empty");
                    isValid = false;
                }
            }
        }

        return isValid;
    }

    /**
     * Sort the provided list allLists to be in the order specified by desiredOrderIds.
     *
     * @param allLists  List of all LF Lists for sorting.
     * @param desiredOrderIds  List of IDs in order.
     *
     * @return List of sorted LF Lists;
     */
    public static List<LFListModel> sortListModels(List<LFListModel> allLists, List<String> desiredOrderIds)
    {
        List<LFListModel> sortedList;

        if (desiredOrderIds != null && allLists != null)
        {
            // Use a LinkedHashMap to keep the items in the order they are added
            Map<String, LFListModel> uuidLookup = new LinkedHashMap<>(allLists.size());

            // Add all the allLists to a Map
            for (LFListModel list : allLists)
            {
                uuidLookup.put(list.getUuid(), list);
            }

            // Add/remove so that we only have the desired list in the desired order
            sortedList = new ArrayList<>(desiredOrderIds.size());
            for (String uuid : desiredOrderIds)
            {
                LFListModel list = uuidLookup.remove(uuid);
                if (list != null)
                {
                    sortedList.add(list);
                }
            }

            // Add any models that were not in our desired order at the end.
            sortedList.addAll(uuidLookup.values());
        }
        else
        {
            sortedList = allLists;
        }

        return sortedList;
    }

    /**
     * Sort the provided list items allListItems to be in the order specified by desiredOrderIds.
     *
     * @param allListItems List all LF List items
     * @param desiredOrderIds List of IDs in order.
     * @return Sorted List of all LF List items
     */
    public static List<LFListItemModel> sortListItemModels(List<LFListItemModel> allListItems, List<String> desiredOrderIds)
    {
        List<LFListItemModel> sortedList;

        if (desiredOrderIds != null && allListItems != null)
        {
            // Use a LinkedHashMap to keep the items in the order they are added
            Map<String, LFListItemModel> uuidLookup = new LinkedHashMap<>(allListItems.size());

            // Add all the allListItems to a Map
            for(LFListItemModel item : allListItems)
            {
                uuidLookup.put(item.getUuid(), item);
            }

            // Add/remove so that we only have the desired list in the desired order
            sortedList = new ArrayList<>(desiredOrderIds.size());
            for (String uuid : desiredOrderIds)
            {
                LFListItemModel item = uuidLookup.remove(uuid);
                if (item != null)
                {
                    sortedList.add(item);
                }
            }

            // Add any models that were not in our desired order at the end.
            sortedList.addAll(uuidLookup.values());
        }
        else
        {
            sortedList = allListItems;
        }

        return sortedList;
    }

    /**
     * Get the UUIDs of the provided LF Lists.
     */
    public static List<String> getListUuidsAsList(Collection<LFListModel> models)
    {
        List<String> listOfUuids = new ArrayList<>();
        if (models != null)
        {
            for (LFListModel model : models)
            {
                listOfUuids.add(model.getUuid());
            }
        }

        return listOfUuids;
    }

    /**
     * Get the UUIDs of the provided LF Lists.
     */
    public static HashSet<String> getListUuidsAsHashSet(Collection<LFListModel> models)
    {
        HashSet<String> setOfUuids = new HashSet<>();
        if (models != null)
        {
            for (LFListModel model : models)
            {
                setOfUuids.add(model.getUuid());
            }
        }

        return setOfUuids;
    }

    /**
     * Get the UUIDs of the provided LF List Items.
     */
    public static List<String> getItemUuidsAsList(Collection<LFListItemModel> models)
    {
        List<String> listOfUuids = new ArrayList<>();
        if (models != null)
        {
            for (LFListItemModel model : models)
            {
                listOfUuids.add(model.getUuid());
            }
        }

        return listOfUuids;
    }

    /**
     * Get the UUIDs of the provided LF List Items.
     */
    public static HashSet<String> getItemUuidsAsHashSet(Collection<LFListItemModel> models)
    {
        HashSet<String> setOfUuids = new HashSet<>();
        if (models != null)
        {
            for (LFListItemModel model : models)
            {
                setOfUuids.add(model.getUuid());
            }
        }

        return setOfUuids;
    }

}
