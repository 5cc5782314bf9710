package com.obletix.mobile.ui.templates.chooser;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obletix.mobile.ui.R;
import com.obletix.mobile.ui.templates.adapter.LUDelegateBaseAdapter;
import com.obletix.mobile.ui.templates.fragment.LUBaseFragment;
import com.obletix.mobile.ui.util.LUViewUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * An implementation of chooser that displays a list of objects in a popup
 * window, allowing the user to select one.  Clients of this class should
 * invoke show to display the popup, along with setting a listener to receive
 * the chosen object.  Set shrinkHeightToContent to true to have the popup
 * shrunk to the height of all available items, up to the limits of the
 * available screen - otherwise it will fill the entire screen height.
 * <p/>
 * This class will display a generic string representing each object in the popup.
 * This string may be customized from the default by overriding the getDisplayString
 * method.
 *
 * @param <T> the type of object which will be selected and returned to the
 *            calling client
 */
public abstract class LUListPopupChooser<T> extends PopupWindow
        implements LUChooserTemplate<T>, PopupWindow.OnDismissListener, LUDelegateBaseAdapter.Delegate {
    protected boolean mShrinkHeightToContent = true;

    private Context mContext;
    private Object mHeaderItem;
    private List<T> mItems;
    private LUChooserTemplate.Listener<T> mListener;
    private View mContentView;
    private View mAnchorView;
    private ListView mListView;
    private TextView mEmptyView;
    private String mEmptyViewText;
    private Drawable mBackgroundDrawable;
    private View mPressedView;
    private LUDelegateBaseAdapter mAdapter;
    /**
     * Starts at 0, which is SCROLL_STATE_IDLE, so a tap before any scroll is still reported.
     */
    private int mLastScrollState;
    private GlobalLayoutListener mGlobalLayoutListener;
    private ViewTreeObserver mViewTreeObserver;

    public LUListPopupChooser(Context context) {
        super(context);
        mContext = context;
    }

    /**
     * Method to show the popup.
     */
    @Override
    public void show(LUBaseFragment fragment) {
        // An already showing popup is only resized. Otherwise a fresh content view and adapter are
        // built on each show.
        if (mContentView != null && isShowing()) {
            updatePopupSize();
        } else {
            mContentView = inflateContentView();
            // The fragment's view must already exist; it is the anchor for measuring, positioning
            // and layout callbacks.
            mAnchorView = fragment.getView();

            // Must run before getAdjustedHeightForKeyboard, which reads the measured height.
            measureContentView();

            int height = getAdjustedHeightForKeyboard();
            setHeight(height);
            setWidth(mContentView.getMeasuredWidth());

            // Transparent background for the popup window.
            setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // A non-focusable popup leaves input focus with the window underneath.
            setFocusable(false);
            setOutsideTouchable(false);
            setTouchable(true);

            setContentView(mContentView);

            // Resizes the popup whenever the anchor's layout changes, for example when the soft
            // keyboard opens. hide removes this listener.
            mGlobalLayoutListener = new GlobalLayoutListener();
            mViewTreeObserver = mAnchorView.getViewTreeObserver();
            mViewTreeObserver.addOnGlobalLayoutListener(mGlobalLayoutListener);

            // We need to anchor the content view on the location we want to use as our
            // top left.  We want a position of desired offset to the right of the
            // anchor view's top left.
            Rect r = new Rect();
            mAnchorView.getGlobalVisibleRect(r);
            int desiredOffset = mContext.getResources().getDimensionPixelSize(R.dimen.lu_list_popup_chooser_desired_offset);
            int desiredMaxWidth = mContext.getResources().getDimensionPixelSize(R.dimen.lu_list_popup_chooser_desired_max_width);
            int xGap = r.right - r.left;
            // For an anchor 1080 px wide, a max width of 600 and an offset of 100, (1080 - 600) /
            // 2 = 240, so the smaller value 100 is used. An anchor narrower than the max width
            // gives a negative value, which is clamped to 0 below.
            int xOffset = Math.min((xGap - desiredMaxWidth)/2, desiredOffset);

            showAtLocation(mAnchorView, Gravity.TOP | Gravity.LEFT, (xOffset > 0 ? xOffset : 0), r.top);
        }
    }

    /**
     * Method to hide this popup, if currently showing.
     */
    @Override
    public void hide() {
        if (mViewTreeObserver != null) {
            mViewTreeObserver.removeGlobalOnLayoutListener(mGlobalLayoutListener);
        }
        dismiss();
    }

    /**
     * Set whether the chooser should shrink its height according to the
     * height of its contents.  If true, the chooser will shrink its height
     * to accommodate all the objects it is given to choose from.  If false,
     * the chooser will fill the height of the parent fragment.
     *
     * @param shrinkHeightToContent true to shrink the height to the height of
     *                              its objects or false to fill the height of its parent view
     */
    @Override
    public void setShrinkHeightToContent(boolean shrinkHeightToContent) {
        // Resizing happens only on a change. While hidden, updatePopupSize does nothing and the
        // new value applies at the next show.
        if (mShrinkHeightToContent != shrinkHeightToContent) {
            mShrinkHeightToContent = shrinkHeightToContent;
            updatePopupSize();
        }
    }

    /**
     * Ask that the data of the popup chooser to be refreshed and its items to be
     * reshown based on the current state of the object.
     */
    public void notifyDataSetChanged() {
        // Before the first show there is no adapter; the items are read when the popup is next
        // shown.
        if (mAdapter != null) {
            int firstVisibleItem = mListView.getFirstVisiblePosition();
            mAdapter.notifyDataSetChanged();
            // if the first item is visible (approximately), just call smoothScrollToPosition(0) to prevent blinking
            // otherwise call setSelectionFromTop(0, 0) to put the view automatically on top
            if (firstVisibleItem > 10) {
                mListView.setSelectionFromTop(0, 0);
            } else {
                mListView.smoothScrollToPosition(0);
            }
        }
    }

    /**
     * @return Returns the adapter used by this chooser
     */
    public LUDelegateBaseAdapter getAdapter() {
        return mAdapter;
    }

    /**
     * Accessor to obtain the header item currently being
     * displayed in this list.
     *
     * @return the header item currently displayed
     */
    public Object getHeaderItem() {
        return mHeaderItem;
    }

    /**
     * Method to set an item in header section. Header section will be only shown if getShowSectionHeaders is true
     * In order for this method to work properly, the getDisplayString method must be overriden
     * by the concrete implementations of this class.
     * @param headerItem item to show in the header section
     */
    @Override
    public void setHeaderItem(Object headerItem) {
        mHeaderItem = headerItem;
        notifyDataSetChanged();
    }

    /**
     * Accessor to retrieve the items available in
     * the list.
     *
     * @return the items this chooser is
     * displaying in the list
     */
    public List<T> getItems() {
        return mItems;
    }

    /**
     * Method to set the items shown in the popup.  In order for this method to
     * work properly, the getDisplayString method must be overriden by the
     * concrete implementations of this class.
     *
     * @param items the items to show in the popup
     */
    @Override
    public void setItems(List<T> items) {
        // The list is kept by reference. Touch handling indexes into it by row, so it must match
        // what the adapter shows.
        mItems = items;
        notifyDataSetChanged();
    }

    /**
     * Method to retrieve the current listener on this instance, if any.
     *
     * @return the current listener
     */
    public Listener<T> getListener() {
        return mListener;
    }

    /**
     * Method to set a listener on this instance, which will receive the
     * selected object and position when an item is selected in this list.
     *
     * @param listener the listener to add
     */
    @Override
    public void setListener(LUChooserTemplate.Listener<T> listener) {
        mListener = listener;
    }

    /**
     * @param emptyViewText - text to be shown when list is empty
     */
    public void setEmptyViewText(String emptyViewText) {
        mEmptyViewText = emptyViewText;
        if (mEmptyView != null) {
            mEmptyView.setText(mEmptyViewText);
        }
    }

    public String getEmptyViewText() {
        return mEmptyViewText;
    }

    /**
     * A method that returns the background drawable of an item in the list when it is pressed.
     * The default implementation returns a transparent background drawable with the selection
     * color for pressed items.  Implementing classes can override this method to provide their
     * own background state list drawable.
     *
     * @param resources the android resources api from which the drawable may be loaded
     * @return the state list drawable representing all possible states of an item
     */
    protected Drawable getSelectedDrawable(Resources resources) {
        return LUViewUtils.getTransparentBackgroundDrawable(resources,
                new int[]{android.R.attr.state_pressed},
                new int[]{R.color.lu_list_popup_chooser_selection_color});
    }

    /**
     * Method to inflate the content view that will be shown in the popup window.
     *
     * @return the inflated content view
     */
    protected View inflateContentView() {
        // A new adapter is made on every inflation, with this chooser as its delegate.
        mAdapter = new LUDelegateBaseAdapter(mContext, this);
        mAdapter.setShowSectionHeaders(getShowSectionHeaders());

        LayoutInflater inflater = (LayoutInflater)
                mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent, so the popup window, not the layout's root parameters,
        // decides the size.
        View view = inflater.inflate(R.layout.lu_list_popup_chooser, null);
        mListView = (ListView)view.findViewById(R.id.list);
        mListView.setAdapter(mAdapter);

        mListView.setOnTouchListener(new ListTouchListener());
        mListView.setOnScrollListener(new ListScrollListener());
        mEmptyView = (TextView)view.findViewById(android.R.id.empty);
        mEmptyView.setText(mEmptyViewText);
        mListView.setEmptyView(mEmptyView);

        // Applies a background queued by setBackground before the content view existed.
        if (mBackgroundDrawable != null) {
            LUViewUtils.setBackground(view, mBackgroundDrawable);
        }

        return view;
    }

    /**
     * @return true if section headers should be displayed in popup view
     */
    protected abstract boolean getShowSectionHeaders();

    /**
     * Method to measure the size of the content view.  The content view will be measured
     * based on the visible area of the anchor view.
     */
    protected void measureContentView() {
        Rect r = new Rect();
        mAnchorView.getGlobalVisibleRect(r);
        int desiredMaxWidth = mContext.getResources().getDimensionPixelSize(R.dimen.lu_list_popup_chooser_desired_max_width);
        // Width is capped by both the configured max and the anchor's visible width. Height is the
        // anchor's visible height, as a limit when shrinking to content and as an exact size
        // otherwise.
        int measuredWidth =  Math.min(desiredMaxWidth, r.right - r.left) ;
        int measuredHeight = r.bottom - r.top;

        int heightMode =
                mShrinkHeightToContent
                        ? View.MeasureSpec.AT_MOST
                        : View.MeasureSpec.EXACTLY;

        // Keeps the content from measuring narrower than the width cap when its rows are narrow.
        mContentView.setMinimumWidth(measuredWidth);

        mContentView.measure(
                View.MeasureSpec.makeMeasureSpec(measuredWidth, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(measuredHeight, heightMode));
    }

    /**
     * Method to set the background of the popup to a specific drawable.  If the content view has not yet
     * been inflated then this method will queue up the desired drawable to be set on next inflation,
     * otherwise it will invoke the drawable on the existing content view.  This method should be used in
     * preference to {@link #setBackgroundDrawable(android.graphics.drawable.Drawable)} by subclasses so
     * that the drawable assigned will be applied through the proper APIs depending on the Android version
     * supported by the client device.
     *
     * @param drawable the drawable to display in the background of the content view
     */
    protected void setBackground(Drawable drawable) {
        mBackgroundDrawable = drawable;
        if (mContentView != null) {
            LUViewUtils.setBackground(mContentView, drawable);
        }
    }

    /**
     * Method to set the height and width of the content view based on the
     * current items within the popup, up to the height and width provided
     * by the parent fragment.  Implementing classes can override this method
     * to control the exact size of their own dialogs.
     */
    protected void updatePopupSize() {
        // Does nothing while hidden; sizes are computed again on the next show.
        if (isShowing()) {
            measureContentView();
            int height = getAdjustedHeightForKeyboard();
            update(mContentView.getMeasuredWidth(), height);
        }
    }

    /**
     * With the anchor spanning top 200 to bottom 1800 and the visible display ending at 1100
     * because of a keyboard, the delta is 700 and the height becomes 1100 - 200 = 900. With no
     * overlap, the measured content height is used.
     */
    private int getAdjustedHeightForKeyboard() {
        Rect displayFrame = new Rect();
        mAnchorView.getWindowVisibleDisplayFrame(displayFrame);

        Rect anchorFrame = new Rect();
        mAnchorView.getGlobalVisibleRect(anchorFrame);

        // Check if there is a vertical delta, this will indicate
        // whether the soft keyboard is currently being displayed.
        // If the keyboard is being displayed, adjust the height of
        // the content view to display down to the keyboard (i.e.
        // to the bottom of the available display).
        //
        // If the keyboard is not visible, keep the measured height
        // of the content view.
        int keyboardHeightDelta = anchorFrame.bottom - displayFrame.bottom;
        return keyboardHeightDelta > 0
                ? displayFrame.bottom - anchorFrame.top
                : mContentView.getMeasuredHeight();
    }


    @Override
    public void onDismiss() {
        LUChooserTemplate.Listener<T> listener = getListener();
        if (listener != null) {
            listener.onChooserClosed(this);
        }
    }

    private class ListScrollListener implements AbsListView.OnScrollListener {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Guards the scroll state and pressed view together with the ACTION_UP handling in the
            // touch listener.
            synchronized (LUListPopupChooser.this) {
                mLastScrollState = scrollState;
                if ((scrollState == SCROLL_STATE_FLING || scrollState == SCROLL_STATE_TOUCH_SCROLL) && getContentView() != null) {
                    // we may reach this case when the user pressed on a list item and scrolled to a new
                    // place (moving his finger up/down on the list). in this case we would like the item
                    // not to stay highlighted if the user releases his finger. since we cant
                    // catch this event and cancel the onClick, we would like to make sure the previously
                    // pressed view will not stay highlighted if the user didn't release his finger on it
                    if (mPressedView != null) {
                        LUViewUtils.setBackground(mPressedView, null);
                        mPressedView = null;
                    }
                }
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        }
    }

    private class ListTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            // in case the user pushed the menu we should paint the pressed view that
            // the user selected with a different background color, to make it feel more
            // interactive.
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                Rect listItemRect = new Rect();
                // Highlights the first touchable child containing the touch point and remembers it
                // for ACTION_UP.
                ArrayList<View> listViews = mListView.getTouchables();
                for (View listItem : listViews) {
                    if (listItem.getGlobalVisibleRect(listItemRect)
                            && listItemRect.contains((int) motionEvent.getX(), (int) motionEvent.getY())) {
                        LUViewUtils.setBackground(listItem, getSelectedDrawable(mContext.getResources()));
                        mPressedView = listItem;
                        listItem.requestLayout();
                        break;
                    }
                }
            } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                synchronized (LUListPopupChooser.this) {
                    // on release without scrolling, report the pressed item to the listener
                    if (mLastScrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                        // A view with no parent has left the list, so no selection is reported for
                        // it.
                        if (mPressedView != null && mPressedView.getParent() != null) {
                            LUChooserTemplate.Listener<T> listener = getListener();
                            if (listener != null) {
                                int itemPosition = mListView.getPositionForView(mPressedView);
                                if (itemPosition != AdapterView.INVALID_POSITION) {
                                    // Row 0 is the header. Row 3, for example, reports mItems item
                                    // 2 with position 3.
                                    if (mAdapter.getShowSectionHeaders()) {
                                        // first item will be header item
                                        if (itemPosition == 0) {
                                            listener.onHeaderItemSelected(LUListPopupChooser.this);
                                        } else {
                                            if (mItems != null) {
                                                listener.onItemSelected(LUListPopupChooser.this, mItems.get(itemPosition - 1), itemPosition);
                                            }
                                        }
                                    } else {
                                        if (mItems != null) {
                                            listener.onItemSelected(LUListPopupChooser.this, mItems.get(itemPosition), itemPosition);
                                        }
                                    }
                                }
                            }
                            // Cleared after a reported release so that a later ACTION_UP does not
                            // report the same view again.
                            mPressedView = null;
                        }
                    }
                }
            }
            // Returning false lets the ListView still handle scrolling and clicks itself.
            return false;
        }
    }

    private class GlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

        @Override
        public void onGlobalLayout() {
            if (LUListPopupChooser.this.isShowing()) {
                updatePopupSize();
            }
        }
    }
}
