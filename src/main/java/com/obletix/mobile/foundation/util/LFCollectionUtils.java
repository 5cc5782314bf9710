package com.obletix.mobile.foundation.util;

import com.obletix.mobile.foundation.LFLog;
import org.apache.commons.lang.Validate;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Static utility functions for collections.
 */
public class LFCollectionUtils
{
    /**
     * Casts a raw Set to a generic Set. The cast is unchecked; use with caution.
     */
    @SuppressWarnings("unchecked")
    public static <T> Set<T> cast(Set inList)
    {
        return inList;
    }
    
    /**
     * Casts a raw List to a generic List. The cast is unchecked; use with caution.
     */
    @SuppressWarnings("unchecked")
    public static <T> List<T> cast(List inList)
    {
        return inList;
    }

    /**
     * Builds an ArrayList of objects from an array of objects.
     *
     * @param objects the objects to add
     * @return list
     */
    public static <T> List<T> listOf(T... objects)
    {
        return (List<T>) addAll(new ArrayList<T>(), objects);
    }

    /**
     * Builds a HashSet of objects from an array of objects.
     *
     * @param objects the objects to add
     * @return set
     */
    public static <T> Set<T> setOf(T... objects)
    {
        return (Set<T>) addAll(new HashSet<T>(), objects);
    }

    /**
     * Adds objects from an array to a Collection.
     *
     * @param collection the collection to add to; must be non-null
     * @param objects the objects to add; ignored if null
     * @return collection
     */
    public static <T> Collection<T> addAll(Collection<T> collection, T... objects)
    {
        // Argument must be non-null
        Validate.notNull(collection);

        if( objects != null )
        {
            Collections.addAll(collection, objects);
        }

        return collection;
    }

    /**
     * Adds objects from a second collection into the first collection.
     *
     * @param destination The list that will be added to.
     * @param newObjects The objects to add.
     * @return collection
     */
    public static <T> Collection<T> addAll(Collection<T> destination, Collection<T> newObjects)
    {
        // Argument must be non-null
        Validate.notNull(destination);

        if (newObjects != null)
        {
            destination.addAll(newObjects);
        }

        return destination;
    }

    /**
     * This is a helper to be used when you construct something that returns a
     * list, but which should really be either a single object or nothing. If
     * the list has more than one thing in it, an assertion failure is reported
     * and the first item is returned. If the list is null or empty, this will
     * return null.
     *
     * @param list the list to take the item from
     * @param exceptionString the message for the assertion failure
     * @return the object
     */
    public static <T> T getOnlyItemInList(List<T> list, String exceptionString)
    {
        T objectToReturn = null;

        if (list != null && list.size() != 0)
        {
            // We expect there to be exactly one item in the list
            if (list.size() != 1)
            {
                LFLog.assertFail("LFUtils", exceptionString);
            }

            objectToReturn = list.get(0);
        }

        return objectToReturn;
    }
}
