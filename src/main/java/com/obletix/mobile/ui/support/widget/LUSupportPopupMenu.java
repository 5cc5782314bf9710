package com.obletix.mobile.ui.support.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obletix.mobile.ui.adapter.LUSimpleListAdapter;
import com.obletix.mobile.ui.support.R;

/**
 * Popup menu shown as a drop-down below an anchor view and backed by an LUSupportMenu. The class
 * itself is the list adapter callback, the item click listener, the dismiss listener and the touch
 * interceptor. Each show() builds a new PopupWindow, and onDismiss drops it again.
 */
public class LUSupportPopupMenu implements LUSimpleListAdapter.Callback<MenuItem>, AdapterView.OnItemClickListener,
        PopupWindow.OnDismissListener, View.OnTouchListener {

    /**
     * The return value is not used here. The menu is dismissed after every click whatever the
     * listener returns.
     */
    public interface OnClickListener {
        boolean onMenuItemClick(MenuItem item);
    }

    /** The default selector color. */
    public static final int DEFAULT_SELECTOR_COLOR = 0xFF33B5E5;

    /** Amount of horizontal padding to add to the width of the largest item in a dropdown list. */
    private static final int DROP_DOWN_WIDTH_PADDING = 16;

    /** Amount of horizontal padding to force the max dropdown width to be in from the window edge. */
    private static final int MAX_WIDTH_PADDING = 32;

    /** The context this menu was created with. */
    private final Context mContext;

    /** The view used to anchor the popup menu. */
    private View mAnchor;

    /** The registered item click listener. */
    private OnClickListener mListener;

    /** The menu backing the popup items. */
    private LUSupportMenu mMenu;

    /** The popup window used to display the popup menu. */
    private PopupWindow mPopupWindow;

    /** The popup animation style ID, if specified. */
    private final int mAnimationStyle;

    /** The horizontal offset for the drop-down, if specified in the styles. */
    private final int mHorizontalOffset;

    /** The vertical offset for the drop-down, if specified in the styles. */
    private final int mVerticalOffset;

    /** The dropdown width for the drop-down, if specified in the styles. */
    private final int mDropDownWidth;

    /** The background drawable for the overlay, if specified in the styles. */
    private final Drawable mPopupBackground;

    /** The drop-down selector drawable to use during list traversal. */
    private Drawable mDropDownSelector;

    /**
     * Constructs a popup menu.
     * @param context The context to create the popup menu. Must not be {@code null}.
     * @param anchor The anchor view for the popup menu. Must not be {@code null}.
     */
    public LUSupportPopupMenu(Context context, View anchor) {
        mContext = context;
        mAnchor = anchor;
        mMenu = new LUSupportMenu(mContext);

        // Values come from the theme's luSupportPopupMenuStyle with no fallback style resource
        // (0). Any attribute missing there gets the default given in the read below.
        TypedArray ta = mContext.obtainStyledAttributes(null, R.styleable.LUSupportPopupMenu,
                R.attr.luSupportPopupMenuStyle, 0);

        // -1 when no style is given. It is passed unchanged to PopupWindow.setAnimationStyle,
        // where -1 selects the platform default animation.
        mAnimationStyle = ta.getResourceId(R.styleable.LUSupportPopupMenu_popupAnimationStyle, -1);
        mHorizontalOffset = ta
                .getDimensionPixelSize(R.styleable.LUSupportPopupMenu_android_dropDownHorizontalOffset, 0);
        mVerticalOffset = ta
                .getDimensionPixelSize(R.styleable.LUSupportPopupMenu_android_dropDownVerticalOffset, 0);
        // getLayoutDimension accepts the wrap_content and match_parent constants as well as sizes.
        // WRAP_CONTENT makes show() measure every item to find the width.
        mDropDownWidth = ta
                .getLayoutDimension(R.styleable.LUSupportPopupMenu_android_dropDownWidth,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopupBackground = ta.getDrawable(R.styleable.LUSupportPopupMenu_android_popupBackground);
        mDropDownSelector = ta.getDrawable(R.styleable.LUSupportPopupMenu_android_dropDownSelector);

        if (mDropDownSelector == null) {
            // Fall back to a plain color selector.
            mDropDownSelector = getSelectorFromColor(DEFAULT_SELECTOR_COLOR);
        }

        // Must come after all reads above; the TypedArray cannot be used once it is recycled.
        ta.recycle();
    }

    /**
     * Dismisses the popup menu if the menu is showing, otherwise does nothing.
     */
    public void dismiss() {
        // Null before the first show() and again after onDismiss clears it.
        if (mPopupWindow != null) {
            mPopupWindow.dismiss();
        }
    }

    /**
     * Gets the menu associated with the popup menu.
     * @return The menu associated with the popup menu.
     */
    public Menu getMenu() {
        return mMenu;
    }

    /**
     * Inflates a menu resource into the popup menu.
     * @param menuRes The menu resource to inflate.
     */
    public void inflate(int menuRes) {
        MenuInflater inflater = new MenuInflater(mContext);
        inflater.inflate(menuRes, mMenu);
    }

    /**
     * Checks if the menu is currently showing (is displayed).
     * @return Returns {@code true} if the menu is currently showing, {@code false} otherwise.
     */
    public boolean isShowing() {
        return mPopupWindow != null && mPopupWindow.isShowing();
    }

    /**
     * Sets the {@link LUSupportPopupMenu.OnClickListener}, which receives click events for each item in the popup menu.
     * @param listener The listener to receive events.
     */
    public void setOnMenuItemClickListener(OnClickListener listener) {
        mListener = listener;
    }

    /**
     * Shows the popup menu.
     */
    public void show() {
        // Each call inflates new views and a new window. Items are taken from getVisibleItems() at
        // this moment, so menu changes made while showing are not reflected.
        Resources r = mContext.getResources();
        final LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View root = inflater.inflate(R.layout.lu_support_popup_menu_layout, null, false);

        // Create the list adapter.
        final ListView list = (ListView)root.findViewById(R.id.list);
        final LUSimpleListAdapter<MenuItem> adapter = new LUSimpleListAdapter<MenuItem>(mContext,
                mMenu.getVisibleItems(), R.layout.lu_support_popup_menu_item_layout, this);
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);
        list.setSelector(mDropDownSelector);

        // Initialize popup window view.
        root.setBackgroundDrawable(mPopupBackground);

        // Visual attributes to calculate view dimensions.
        final DisplayMetrics metrics = r.getDisplayMetrics();
        // The height is capped at the space between the anchor's bottom edge and the bottom of the
        // visible display frame.
        final int windowHeight = calculateMaxDropDownHeight();
        // The width is capped at the screen width minus 32dp. For example, 1080 px at density 3.0
        // gives 1080 - 96 = 984 px.
        final int windowWidth = metrics.widthPixels - (int) (MAX_WIDTH_PADDING * metrics.density);

        // Measure the view.
        root.measure(
                View.MeasureSpec.makeMeasureSpec(windowWidth, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(windowHeight, View.MeasureSpec.AT_MOST));

        // When wrapping content, use the width of the widest item.
        final int dropDownWidth = mDropDownWidth == ViewGroup.LayoutParams.WRAP_CONTENT ?
                calculateDropDownWidth(adapter, windowWidth, metrics.density) : mDropDownWidth;

        // Create the popup window.
        mPopupWindow = new PopupWindow(root);
        // The measured height is already bounded by windowHeight through the AT_MOST spec above.
        mPopupWindow.setHeight(root.getMeasuredHeight());
        mPopupWindow.setWidth(dropDownWidth);
        // A non-null background lets the platform PopupWindow dismiss on outside touches and the
        // back key.
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        // Focusable so the list receives key events and back presses.
        mPopupWindow.setFocusable(true);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setOnDismissListener(this);
        mPopupWindow.setTouchInterceptor(this);

        mPopupWindow.setAnimationStyle(mAnimationStyle);

        // Show the popup below the anchor.
        mPopupWindow.showAsDropDown(mAnchor, mHorizontalOffset, mVerticalOffset);
    }

    @Override
    public void onBindListAdapterView(View view, MenuItem item) {
        final TextView title = (TextView)view.findViewById(R.id.title);
        title.setText(item.getTitle());
    }

    @Override
    public boolean onIsListAdapterItemEnabled(MenuItem item) {
        return item.isEnabled();
    }

    /**
     * The listener is notified first; the popup is then always dismissed.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (mListener != null) {
            mListener.onMenuItemClick((MenuItem) parent.getItemAtPosition(position));
        }

        dismiss();
    }

    /**
     * Clearing the field makes isShowing() false and dismiss() a no-op until the next show().
     */
    @Override
    public void onDismiss() {
        // Popup window dismissed, clear it out.
        mPopupWindow = null;
    }

    /**
     * Returns true, consuming the event, only when it dismisses the popup on an ACTION_DOWN. All
     * other events fall through to normal popup handling.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Do our own processing for popup menu touch events.
        final float x = event.getX();
        final float y = event.getY();

        if (x < 0 || y < 0) {
            final int h = v.getHeight();
            final int w = v.getWidth();

            if (x > w || y > h) {
                // Need cancel if touched outside the popup.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    mPopupWindow.dismiss();

                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Given a color, retrieves a GradientDrawable for a selector.
     * @param color The color to use.
     * @return Returns a GradientDrawable created using a color.
     */
    private Drawable getSelectorFromColor(int color) {
        // Both gradient stops use the same color, so the result is a solid fill and the
        // orientation has no visible effect.
        return new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int [] {color, color});
    }

    /**
     * Calculates the maximum height for the popup menu.
     * @return Returns the max height in pixels.
     */
    private int calculateMaxDropDownHeight() {
        // The result is not clamped. For example, frame bottom 1800, anchor top 300 and anchor
        // height 100 give 1800 - 300 - 100 = 1400 px.
        final int[] location = new int[2];
        mAnchor.getLocationOnScreen(location);

        final Rect displayFrame = new Rect();
        mAnchor.getWindowVisibleDisplayFrame(displayFrame);

        return (displayFrame.bottom - location[1]) - mAnchor.getHeight();
    }

    /**
     * Given an adapter, calculates the amount of space needed to display all items.
     * @param adapter The adapter to measure.
     * @param windowWidth The width of the containing window.
     * @param density The display density.
     * @return Returns the number of pixels required to display all items in the listview showing the item views
     * optimally.
     */
    private int calculateDropDownWidth(ListAdapter adapter, int windowWidth, float density) {
        // One item view is reused as convertView across all positions, with a null parent. With no
        // items the result is just the padding.
        int maxWidth = 0;
        View itemView = null;
        final int measureSpec = View.MeasureSpec.makeMeasureSpec(windowWidth, View.MeasureSpec.AT_MOST);

        for (int i = 0, c = adapter.getCount(); i < c; i++) {
            itemView = adapter.getView(i, itemView, null);

            // Set the layout parameter for the view, so the width can be measured correctly.
            View title = itemView.findViewById(R.id.title);
            // Giving the title WRAP_CONTENT width makes its text, not the parent, decide the
            // measured width. This expects the title to sit in a RelativeLayout.
            final RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            title.setLayoutParams(layoutParam);

            // Measure this item.
            itemView.measure(measureSpec, View.MeasureSpec.UNSPECIFIED);

            // Use the maximum width.
            final int itemWidth = itemView.getMeasuredWidth();
            if (itemWidth > maxWidth) {
                maxWidth = itemWidth;
            }
        }

        // Add padding.
        if (maxWidth <= windowWidth) {
            // For example, a widest item of 300 px at density 2.0 becomes 300 + 32 = 332 px. Items
            // wider than the window are capped at windowWidth with no padding added.
            maxWidth += (int) (DROP_DOWN_WIDTH_PADDING * density);
        } else {
            // Exceeds the threshold, need wrap the text.
            maxWidth = windowWidth;
        }

        return maxWidth;
    }
}
