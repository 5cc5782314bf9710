package com.obletix.mobile.ui.templates.adapter;

import android.view.View;

import com.obletix.mobile.manager.util.LMClassUtils;

/**
 * An abstract template class that should be subclassed by classes that need to act as templates to determine the view
 * displayed for instances of a specific object type (generally done so that list items can be specified in a data
 * driven manner). Users wishing to specify the displayed view of an object type used in a presenting list should
 * subclass this class and specify this subclass in the application's configuration, so that it can be looked up by
 * its configuration key.
 * <br>
 * Subclasses must provide a no-arg constructor.
 * @param <T> The type of object that the list item views represent.
 */
public abstract class LUAdapterItemTemplate<T> {

    /**
     * Gets the layout resource that can be used in the drop-down list for the item at {@code position}. The default
     * implementation return the layout resource used for the regular list.
     * @param listItem The list item at the given {@code position}.
     * @return Returns the layout resource id (e.g. {@code R.layout.<name>}) representing the drop down view type.
     */
    public int getDropDownLayoutResource(T listItem) {
        // Override when drop-down rows need a different layout. By default they use the regular
        // layout.
        return getLayoutResource(listItem);
    }

    /**
     * Gets a class instance of this class from the specified configuration key.
     * @param configKey The configuration key to lookup the class for.
     * @return Returns a class derived from this class.
     */
    @SuppressWarnings("unchecked")
    public static LUAdapterItemTemplate getInstance(String configKey) {
        // Raw return type: the instance's type parameter is not checked, so the caller must know
        // which item type the configured class expects.
        return LMClassUtils.getClassInstanceFromConfigKey(configKey);
    }

    /**
     * Checks if the item is enabled. Disabled items are neither clickable nor focusable.
     * @param listItem The list item at the given {@code position}.
     * @return Returns {@code true} if the item is enabled, {@code false} if otherwise. Default implementation returns
     * {@code true}.
     */
    public boolean isEnabled(T listItem) {
        // By default every item is enabled. LUBaseAdapter.isEnabled forwards here for each
        // position.
        return true;
    }

    /**
     * Templates should implement this method to bind the data (e.g. the calling {@code listItem}) to the view that is
     * representing it.
     * @param view The view representing the list item.
     * @param listItem The list item that is represented by the view.
     */
    public abstract void bindView(View view, T listItem);

    /**
     * Templates should implement this method to return the layout that can be used to display the represented list
     * item.
     * @param listItem The object for the item at {@code position} within the adapter.
     * @return Returns the layout resource id (e.g. {@code R.layout.<name>}) representing the view type.
     */
    public abstract int getLayoutResource(T listItem);
}
