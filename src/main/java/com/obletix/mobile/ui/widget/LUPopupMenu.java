package com.obletix.mobile.ui.widget;

import android.content.Context;
import android.os.Build;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import com.obletix.mobile.ui.support.widget.LUSupportPopupMenu;

/**
 * Displays a menu to show when clicking on an anchor view. Kind of like a context menu,
 * but popping below the anchor rather than floating.
 *
 * Below API level 14, LUSupportPopupMenu is used instead of the platform PopupMenu.
 */
public class LUPopupMenu {
    /**
     * This is evaluated once per process. Each instance then has exactly one of mPopupMenu or
     * mSupportPopupMenu, and the other stays null.
     */
    private static final boolean sUseSupportPopupMenu = Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    protected PopupMenu mPopupMenu;
    protected LUSupportPopupMenu mSupportPopupMenu;
    protected boolean mShowing;
    protected OnMenuItemClickListener mOnMenuItemClickListener;

    private class PopupMenuItemClickListener implements PopupMenu.OnMenuItemClickListener {
        public boolean onMenuItemClick (MenuItem item) {
            // Returns false when no listener is set, so the click is not consumed.
            return mOnMenuItemClickListener != null && mOnMenuItemClickListener.onMenuItemClick(item);
        }
    }
    private class DismissListener implements PopupMenu.OnDismissListener {
        /**
         * On the platform path, the showing state is tracked here and in show(), not queried from
         * the PopupMenu.
         */
        public void onDismiss(PopupMenu menu) { mShowing = false; }
    }

    private class SupportPopupMenuItemClickListener implements LUSupportPopupMenu.OnClickListener {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            return mOnMenuItemClickListener != null && mOnMenuItemClickListener.onMenuItemClick(item);
        }
    }

    public interface OnMenuItemClickListener{
        /**
         * Called when this menu item is clicked.
         *
         * @param item The menu item that was invoked.
         *
         * @return Return true to consume this click and prevent others from executing.
         */
        public boolean onMenuItemClick(MenuItem item);
    }

    /**
     * Creates a popup menu pinned to the given anchor view.
     *
     * @param context The application's context.
     * @param anchor The view that the menu is pinned to.
     */
    public LUPopupMenu(Context context, View anchor) {
        if (sUseSupportPopupMenu) {
            mSupportPopupMenu = new LUSupportPopupMenu(context, anchor);
            mSupportPopupMenu.setOnMenuItemClickListener(new SupportPopupMenuItemClickListener());
        } else {
            mShowing = false;
            mPopupMenu = new PopupMenu(context, anchor);
            // The wrapper reads mOnMenuItemClickListener at click time, so the listener may be set
            // before or after show().
            mPopupMenu.setOnMenuItemClickListener(new PopupMenuItemClickListener());
            mPopupMenu.setOnDismissListener(new DismissListener());
        }
    }

    public void dismiss() {
        if (sUseSupportPopupMenu) {
            mSupportPopupMenu.dismiss();
        } else {
            mPopupMenu.dismiss();
        }
    }

    /**
     * Returns the Menu object associated with this popup. Populate the
     * Menu with items before calling {@link #show()}. Developer should call
     * {@link #inflate(int)} to inflate menu items from xml.
     *
     * @return the menu associated with this popup
     * @see #show()
     * @see #inflate(int)
     */
    public Menu getMenu() {
        return sUseSupportPopupMenu ? mSupportPopupMenu.getMenu() : mPopupMenu.getMenu();
    }

    /**
     * Inflate a menu resource into this popup menu.
     *
     * @param menuRes Menu resource to inflate
     */
    public void inflate(int menuRes) {
        if (sUseSupportPopupMenu) {
            mSupportPopupMenu.inflate(menuRes);
        } else {
            mPopupMenu.inflate(menuRes);
        }
    }

    /**
     * On the platform path, this reflects only show() calls and dismiss callbacks.
     */
    public boolean isShowing() { return sUseSupportPopupMenu ? mSupportPopupMenu.isShowing() : mShowing; }

    public void setOnMenuItemClickListener (OnMenuItemClickListener listener) {
        mOnMenuItemClickListener = listener;
    }

    public void show() {
        if (sUseSupportPopupMenu) {
            mSupportPopupMenu.show();
        } else {
            mPopupMenu.show();
            mShowing = true;
        }
    }
}
