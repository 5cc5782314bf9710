package com.obletix.mobile.ui.templates.chooser;

import com.obletix.mobile.ui.templates.fragment.LUBaseFragment;

import java.util.List;

/**
 * An object that shows a popup with a list of choices to allow a user to choose one.
 * <p/>
 * Users of this interface should invoke show to display the popup, along with
 * setting a listener to receive the chosen object.  Set shrinkHeightToContent to
 * true to have the popup shrunk to the height of all available items, up to the limits
 * of the available screen - otherwise it will fill the entire screen height.  Once
 * a selection is made, the object chosen will be returned in onItemSelected
 * callback of the listener.
 * <p/>
 *
 * @param <T> the type of object which will be selected and returned to the
 *            calling client
 */
public interface LUChooserTemplate<T> {
    /**
     * Callbacks from a chooser. In LUListPopupChooser the position passed to onItemSelected is the
     * list row, not the index into the list given to setItems. When section headers are shown, row
     * 0 is the header item and is reported through onHeaderItemSelected instead. Every later row n
     * then refers to item n - 1 but is still reported with position n. onChooserClosed is invoked
     * from that class's onDismiss.
     */
    public interface Listener<T> {
        /**
         * Method invoked when the user selects an item in the popup list.
         * @param chooser the chooser which triggered this callback
         * @param item the item chosen by the user
         * @param position the position of the chosen item in the array of
         * objects given to the chooser
         */
        public void onItemSelected(LUChooserTemplate chooser, T item, int position);

        /**
         * Method invoked when the user selects the header item in the popup list.
         * @param chooser the chooser which triggered this callback
         */
        public void onHeaderItemSelected(LUChooserTemplate chooser);

        /**
         * Method invoked when the chooser is closed
         * @param chooser the chooser which triggered this callback
         */
        public void onChooserClosed(LUChooserTemplate chooser);
    }

    /**
     * Set whether the chooser should shrink its height according to the
     * height of its contents.  If true, the chooser will shrink its height
     * to accommodate all the objects it is given to choose from.  If false,
     * the chooser will fill the height of the based on measurements from the calling fragment.
     * @param shrinkHeightToContent true to shrink the height to the height of
     * its objects or false to fill the height of the screen
     */
    void setShrinkHeightToContent(boolean shrinkHeightToContent);

    /**
     * Method to set a listener on this instance, which will receive the
     * selected object and position when an item is selected in this list.
     * @param listener the listener to add
     */
    void setListener(LUChooserTemplate.Listener<T> listener);

    /**
     * Method to set the items shown in the popup.  In order for this method to
     * work properly, the getDisplayString method must be overriden by the
     * concrete implementations of this class.
     * @param items the items to show in the popup
     */
    void setItems(List<T> items);

    /**
     * Method to set an item in header section. Header section will be only shown if getShowSectionHeaders is true
     * In order for this method to work properly, the getDisplayString method must be overriden
     * by the concrete implementations of this class.
     * @param headerItem item to show in the header section
     */
    void setHeaderItem(Object headerItem);

    /**
     * Method to inspect whether or not the popup is currently showing.
     * @return true if the popup is showing or false if not
     */
    boolean isShowing();

    /**
     * Method to show the popup.
     */
    void show(LUBaseFragment fragment);

    /**
     * Method to hide this popup, if currently showing.
     */
    void hide();
}
