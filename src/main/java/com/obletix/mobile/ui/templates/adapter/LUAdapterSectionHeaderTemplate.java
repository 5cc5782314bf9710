package com.obletix.mobile.ui.templates.adapter;

import android.view.View;

import com.obletix.mobile.manager.util.LMClassUtils;

import java.util.List;

/**
 * An abstract template class that should be subclassed by classes that need to act as templates to determine the view
 * displayed for section headers of a specific object type (generally done so that list items can be specified in a
 * data driven manner). Users wishing to specify the displayed view of an object type used in a presenting list should
 * subclass this class and specify this subclass in the application's configuration, so that it can be looked up by
 * its configuration key.
 * <br>
 * Subclasses must provide a no-arg constructor.
 * @param <S> The type of header for the section.
 * @param <I> The type of the section items.
 */
public abstract class LUAdapterSectionHeaderTemplate<S, I> {

    /**
     * Gets the layout resource that can be used in the drop-down list for this section. The default
     * implementation return the layout resource used for the regular list.
     * @param section The header for the section.
     * @param items The items that are included within the section.
     * @return Returns the layout resource id (e.g. {@code R.layout.<name>}) representing the drop down view type.
     */
    public int getDropDownLayoutResource(S section, List<I> items) {
        // Override when the drop-down header needs a different layout. By default it uses the
        // regular header layout.
        return getLayoutResource(section, items);
    }

    /**
     * Gets a class instance of this class from the specified configuration key.
     * @param configKey The configuration key to lookup the class for.
     * @return Returns a class derived from this class.
     */
    @SuppressWarnings("unchecked")
    public static LUAdapterSectionHeaderTemplate getInstance(String configKey) {
        // Raw return type: the section and item type parameters of the configured class are not
        // checked against the caller's use.
        return LMClassUtils.getClassInstanceFromConfigKey(configKey);
    }

    /**
     * Checks if the section header is enabled. Disabled items are neither clickable nor focusable.
     * @param section The header for the section.
     * @param items The items that are included within the section.
     * @return Returns {@code true} if the item is enabled, {@code false} if otherwise. Default implementation returns
     * {@code true}.
     */
    public boolean isEnabled(S section, List<I> items) {
        // By default every section header is enabled, which makes it clickable and focusable in
        // the list.
        return true;
    }

    /**
     * Templates should implement this method to bind the data (e.g. the calling {@code listItem}) to the view that is
     * representing it.
     * @param view The view representing the list item.
     * @param section The header for the section.
     * @param items The items that are included within the section.
     */
    public abstract void bindView(View view, S section, List<I> items);

    /**
     * Templates should implement this method to return the layout that can be used to display the represented list
     * item.
     * @param section The header for the section.
     * @param items The items that are included within the section.
     * @return Returns the layout resource id (e.g. {@code R.layout.<name>}) representing the item view type.
     */
    public abstract int getLayoutResource(S section, List<I> items);
}
