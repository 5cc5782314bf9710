/*
 * Builds a title bar by inflating a fixed layout into this RelativeLayout, binding its child views
 * and styling them once from attributes during construction. Public setters then drive a home
 * button (indicator, logo, title), a centred title or title image, a row of action buttons built
 * from a menu resource, a popup menu behind a menu indicator, and a spinner or search view chosen
 * by the navigation mode. Inner listener classes forward clicks, selections and search events to
 * two listener fields, which they read when each event fires. onMeasure clamps the height and
 * recomputes margins from the children's measured widths. Only the navigation mode is kept across
 * save and restore.
 */
package com.obletix.mobile.ui.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import androidx.appcompat.widget.SearchView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.obletix.mobile.foundation.LFLog;
import com.obletix.mobile.foundation.util.LFReflectionUtils;
import com.obletix.mobile.ui.R;
import com.obletix.mobile.ui.util.LUViewUtils;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

/**
 * Extends RelativeLayout so setMenuIndicatorVisible can swap the action buttons' positioning rules
 * at runtime.
 */
public class LUTitleBar extends RelativeLayout {

    /**
     * Fallback drawables used when the matching style attribute is absent; all three are resolved
     * through LUViewUtils.getDrawable with these as the default id.
     */
    private static final int DEFAULT_BACKGROUND = R.drawable.lu_title_bar_background_dark;
    private static final int DEFAULT_INDICATOR = R.drawable.lu_title_bar_indicator_dark;
    private static final int DEFAULT_MENU_INDICATOR = R.drawable.lu_title_bar_menu_indicator_dark;

    /**
     * Defaults for the boolean and integer attributes read in the initialize methods; the one-line
     * maximum applies to both the home title and the centred title.
     */
    private static final boolean DEFAULT_INDICATOR_VISIBLE = true;
    private static final boolean DEFAULT_LOGO_VISIBLE = true;
    private static final int DEFAULT_TITLE_MAX_LINES = 1;

    /**
     * Sentinel returned by getResourceId when actionButtons or actionMenu is not set, so
     * initializeViews skips building them.
     */
    protected static final int DEFAULT_NO_VALUE = -1;
    /**
     * Passing this to setMenu drops the popup menu and hides the menu indicator; the addMenuItem
     * javadoc also uses it as the zero group, id and order.
     */
    public static final int ACTION_MENU_NONE = 0;

    private static final String TAG = "LUTitleBar";

    // offset which gets added to the home logo
    // view when the indicator is hidden
    private static final int HOME_LOGO_INDICATOR_OFFSET = 26;

    private final Context mContext;
    /**
     * Single receiver for home, action button, menu item and list navigation events; every inner
     * listener reads it at event time, so it may be replaced whenever, and null silences those
     * events.
     */
    protected LUTitleBar.OnClickListener mTitleBarListener;

    private LinearLayout mHomeButton;
    private ImageView mHomeIndicator;
    private ImageView mHomeLogo;
    protected TextView mHomeTitle;

    protected TextView mTitle;
    protected ImageView mTitleImage;

    protected LinearLayout mActionButtons;
    /**
     * Template drawable from the style or the default; each action button receives its own copy
     * through getActionButtonBackground rather than this instance.
     */
    protected Drawable mActionButtonBackground;

    protected ImageView mMenuIndicator;
    /**
     * Null when no menu is set; every menu helper checks for null and then does nothing or returns
     * null or false.
     */
    protected LUPopupMenu mPopupMenu;

    protected Spinner mViewSwitcher;
    /**
     * Created lazily by setListNavigationAdapter and dropped again when the adapter is cleared.
     */
    protected ViewSwitcherSelectionListener mViewSwitcherSelectionListener;

    protected LUSearchView mSearchView;
    protected SearchListener mSearchListener;

    /**
     * Valid only during construction: initializeViews recycles it and sets it to null, so any
     * method reading it must run from the constructor path before that point.
     */
    protected TypedArray mAttributes;

    /**
     * Pixel bounds used by onMeasure to clamp the height spec.
     */
    private int mMinHeight;
    private int mMaxHeight;

    /**
     * Starts as null, not NONE, so the layout's own visibilities stand until setNavigationMode is
     * first called; updateHomeButtonMargins treats null like NONE.
     */
    protected NavigationMode mNavigationMode;

    /**
     * Callbacks receive resource ids or positions rather than views; the result of onMenuItemClick
     * becomes the popup menu's click result.
     */
    public interface OnClickListener {
        void onHomeButtonClick();
        void onListNavigationItemClick(int position);
        boolean onMenuItemClick(int id);
        void onActionButtonClick(int id);
    }

    /**
     * Return values are passed back to the SearchView listeners, where false lets SearchView carry
     * on with its own handling.
     */
    public interface SearchListener {
        boolean onSearchTextSubmit(String query);
        boolean onSearchTextChange(String newText);
        boolean onSearchClose();
    }

    /**
     * Each constant carries the int that SavedState writes to the parcel.
     */
    public enum NavigationMode {
        NONE(0), LIST(1), SEARCH(2);

        private final int mMode;

        private NavigationMode(int mode) {
            mMode = mode;
        }

        public int getMode() {
            return mMode;
        }

        /**
         * Linear search over values(); an int that matches no constant, such as 5, returns null.
         */
        public static NavigationMode fromMode(final int mode) {
            for (NavigationMode navMode : NavigationMode.values()) {
                if (navMode.getMode() == mode) {
                    return navMode;
                }
            }

            return null;
        }
    }

    /**
     * Both shorter constructors fall back to the luTitleBarStyle theme attribute as the default
     * style.
     */
    public LUTitleBar(Context context) {
        this(context, null, R.attr.luTitleBarStyle);
    }

    public LUTitleBar(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.luTitleBarStyle);
    }

    public LUTitleBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        mContext = context;
        // Values come from the XML attributes first, then the theme style, with no default style
        // resource.
        mAttributes =
                mContext.obtainStyledAttributes(attrs, R.styleable.LUTitleBar, defStyle, 0);

        final LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating into this attaches the layout's children directly, which bindViews needs
        // before it can look them up.
        inflater.inflate(R.layout.lu_title_bar_layout, this);

        // Binding must come before initialization, since every initialize method dereferences the
        // bound views.
        bindViews();
        initializeViews();
    }

    /**
     * Looks up each child by id in a fixed order and stops at the first one that is missing,
     * logging an assertion; views later in the order then stay null.
     */
    private void bindViews() {
        mHomeButton = (LinearLayout) findViewById(R.id.home_button);
        if (mHomeButton == null) {
            LFLog.assertFail(TAG, "error binding home button view");
            return;
        }

        mHomeIndicator = (ImageView) findViewById(R.id.home_button_indicator);
        if (mHomeIndicator == null) {
            LFLog.assertFail(TAG, "error binding home indicator view");
            return;
        }

        mHomeLogo = (ImageView) findViewById(R.id.home_button_logo);
        if (mHomeLogo == null) {
            LFLog.assertFail(TAG, "error binding home logo view");
            return;
        }

        mHomeTitle = (TextView) findViewById(R.id.home_button_title);
        if (mHomeTitle == null) {
            LFLog.assertFail(TAG, "error binding home title view"); 
            return;
        }

        mTitle = (TextView) findViewById(R.id.title);
        if (mTitle == null) {
            LFLog.assertFail(TAG, "error binding title view");
            return;
        }
        
        mTitleImage = (ImageView) findViewById(R.id.title_image);
        if (mTitleImage == null) {
            LFLog.assertFail(TAG, "error binding title image view");
            return;
        }

        mActionButtons = (LinearLayout) findViewById(R.id.action_buttons);
        if (mActionButtons == null) {
            LFLog.assertFail(TAG, "error binding action buttons view");
            return;
        }

        mMenuIndicator = (ImageView) findViewById(R.id.menu_indicator);
        if (mMenuIndicator == null) {
            LFLog.assertFail(TAG, "error binding menu indicator view");
            return;
        }

        mViewSwitcher = (Spinner) findViewById(R.id.view_switcher);
        if (mViewSwitcher == null) {
            LFLog.assertFail(TAG, "error binding view switcher view");
            return;
        }

        mSearchView = (LUSearchView) findViewById(R.id.search_view);
        if (mSearchView == null) {
            LFLog.assertFail(TAG, "error binding search view");
        }
    }

    private void initializeViews() {
        final Resources resources = mContext.getResources();

        // The bar's background falls back to DEFAULT_BACKGROUND when the style gives none.
        LUViewUtils.setBackground(this, LUViewUtils.getDrawable(mAttributes, resources,
                R.styleable.LUTitleBar_android_background, DEFAULT_BACKGROUND));

        // Read min and max heights
        mMinHeight = mAttributes.getDimensionPixelSize(R.styleable.LUTitleBar_android_minHeight,
                resources.getDimensionPixelSize(R.dimen.title_bar_default_min_height));
        mMaxHeight = mAttributes.getDimensionPixelSize(R.styleable.LUTitleBar_android_maxHeight,
                resources.getDimensionPixelSize(R.dimen.title_bar_default_max_height));

        // The action button background must be read before setActionButtons below, because
        // prepareActionButton copies it onto each new button.
        initializeActionButtonViews(resources);
        initializeHomeButtonViews(resources);
        initializeMenuIndicatorView(resources);
        initializeTitleView(resources);
        initializeViewSwitcherView();
        initializeSearchView();

        // Static action buttons and the popup menu come last, after the views they attach to are
        // styled; each is skipped when its attribute is absent.
        int actionButtons = mAttributes
                .getResourceId(R.styleable.LUTitleBar_actionButtons, DEFAULT_NO_VALUE);
        if (actionButtons != DEFAULT_NO_VALUE) {
            setActionButtons(actionButtons, LUActionButton.class);
        }

        int actionMenu = mAttributes.getResourceId(R.styleable.LUTitleBar_actionMenu,
                DEFAULT_NO_VALUE);
        if (actionMenu != DEFAULT_NO_VALUE) {
            setMenu(actionMenu);
        }

        // Recycling ends the attribute phase; the field is nulled so later reads hit null instead
        // of a recycled array.
        mAttributes.recycle();
        mAttributes = null;
    }

    private void initializeActionButtonViews(Resources resources) {
        mActionButtonBackground =
                mAttributes.getDrawable(R.styleable.LUTitleBar_actionButtonBackground);

        if (mActionButtonBackground == null) {
            mActionButtonBackground = getDefaultButtonBackground(resources);
        }
    }

    /**
     * Styles the home button group: background, click listener, indicator, logo and home title,
     * each from the style with a fallback.
     */
    private void initializeHomeButtonViews(Resources resources) {
        Drawable homeButtonBackground =
                mAttributes.getDrawable(R.styleable.LUTitleBar_homeButtonBackground);

        if (homeButtonBackground == null) {
            homeButtonBackground = getDefaultButtonBackground(resources);
        }

        LUViewUtils.setBackground(mHomeButton, homeButtonBackground);
        // The click listener stays attached, but setHomeIndicatorVisible toggles clickability, so
        // a hidden indicator makes the home button ignore taps.
        mHomeButton.setOnClickListener(new HomeButtonClickListener());

        setHomeIndicatorContentDescription(mAttributes.getString(
                R.styleable.LUTitleBar_homeIndicatorContentDescription));
        setHomeIndicator(LUViewUtils.getDrawable(mAttributes, resources,
                R.styleable.LUTitleBar_homeIndicator, DEFAULT_INDICATOR));
        setHomeIndicatorVisible(mAttributes.getBoolean(
                R.styleable.LUTitleBar_homeIndicatorVisible, DEFAULT_INDICATOR_VISIBLE));

        // The minimum width comes from a theme attribute rather than the view style, with a
        // dimension resource as fallback; the array is recycled right after reading.
        TypedArray minWidthAttr = LUViewUtils
                .getStyledAttributes(mContext, R.attr.titleBarHomeIndicatorPreferredMinWidth);
        int minWidth = LUViewUtils.getDimensionPixelSize(minWidthAttr, resources, 0,
                R.dimen.title_bar_default_home_indicator_min_width);
        minWidthAttr.recycle();

        mHomeIndicator.setMinimumWidth(minWidth);

        setHomeLogoContentDescription(mAttributes.getString(
                R.styleable.LUTitleBar_homeLogoContentDescription));
        // Without a homeLogo attribute the application's own icon is used.
        setHomeLogo(LUViewUtils.getDrawable(mAttributes, resources, R.styleable.LUTitleBar_homeLogo,
                mContext.getApplicationInfo().icon));
        setHomeLogoVisible(mAttributes.getBoolean(R.styleable.LUTitleBar_homeLogoVisible,
                DEFAULT_LOGO_VISIBLE));

        setHomeTitle(mAttributes.getString(R.styleable.LUTitleBar_homeTitle));
        setHomeTitleMaxLines(mAttributes.getInt(R.styleable.LUTitleBar_homeTitleMaxLines,
                DEFAULT_TITLE_MAX_LINES));

        ColorStateList titleColor =
                mAttributes.getColorStateList(R.styleable.LUTitleBar_homeTitleTextColor);
        // When no color is styled, a single-color list is built from the default home title color
        // resource.
        if (titleColor == null) {
            titleColor = ColorStateList.valueOf(resources
                    .getColor(R.color.title_bar_default_home_title_text_color));
        }

        setHomeTitleTextColor(titleColor);

        TypedArray titleSizeAttr = LUViewUtils
                .getStyledAttributes(mContext, R.attr.titleBarHomeTitlePreferredTextSize);
        int titleSize = LUViewUtils.getDimensionPixelSize(titleSizeAttr, resources, 0,
                R.dimen.title_bar_default_home_title_text_size);
        titleSizeAttr.recycle();

        // The size is already in pixels, so COMPLEX_UNIT_PX keeps TextView from scaling it again.
        setHomeTitleTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize);
    }

    private void initializeMenuIndicatorView(Resources resources) {
        // Tapping the indicator toggles the popup menu; whether the indicator is shown at all is
        // decided later by refreshMenuIndicator.
        mMenuIndicator.setOnClickListener(new MenuIndicatorClickListener());

        mMenuIndicator.setContentDescription(
                mAttributes.getString(R.styleable.LUTitleBar_menuIndicatorContentDescription));

        Drawable menuIndicatorBackground =
                mAttributes.getDrawable(R.styleable.LUTitleBar_menuIndicatorBackground);

        if (menuIndicatorBackground == null) {
            menuIndicatorBackground = getDefaultButtonBackground(resources);
        }

        LUViewUtils.setBackground(mMenuIndicator, menuIndicatorBackground);
        mMenuIndicator.setImageDrawable(LUViewUtils.getDrawable(mAttributes, resources,
                R.styleable.LUTitleBar_menuIndicator, DEFAULT_MENU_INDICATOR));
    }

    private void initializeTitleView(Resources resources) {
        // A missing title attribute yields null, which setTitle turns into a hidden title.
        setTitle(mAttributes.getString(R.styleable.LUTitleBar_android_title));

        setTitleMaxLines(mAttributes.getInt(R.styleable.LUTitleBar_titleMaxLines,
                DEFAULT_TITLE_MAX_LINES));

        ColorStateList titleColor =
                mAttributes.getColorStateList(R.styleable.LUTitleBar_titleTextColor);

        if (titleColor == null) {
            titleColor = ColorStateList.valueOf(
                    resources.getColor(R.color.lu_title_bar_default_title_text_color));
        }

        setTitleTextColor(titleColor);

        TypedArray attr = LUViewUtils.getStyledAttributes(mContext,
                R.attr.titleBarTitlePreferredTextSize);
        int titleSize = LUViewUtils.getDimensionPixelSize(attr, resources, 0,
                R.dimen.lu_title_bar_default_title_text_size);
        attr.recycle();

        setTitleTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize);

        // The styled int is handed to Typeface.defaultFromStyle, so for example 1 selects the
        // default bold typeface.
        int titleTypefaceStyle = mAttributes.getInt(R.styleable.LUTitleBar_titleTypefaceStyle,
                Typeface.NORMAL);

        setTitleTextStyle(Typeface.defaultFromStyle(titleTypefaceStyle));
    }

    private void initializeViewSwitcherView() {
        Drawable viewSwitcherBackground =
                mAttributes.getDrawable(R.styleable.LUTitleBar_viewSwitcherBackground);

        // Only a styled background replaces the spinner's; otherwise the layout's own background
        // stays.
        if (viewSwitcherBackground != null) {
            LUViewUtils.setBackground(mViewSwitcher, viewSwitcherBackground);
        }
    }

    private void initializeSearchView() {
    }

    /**
     * Measures in two passes: the menu indicator, action buttons and home button are measured
     * first so their measured widths can set the home button and title margins, then
     * super.onMeasure measures every child again with those margins in place.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Clamps the requested height into the min and max bounds while keeping the mode: with
        // bounds 48 and 56, a size of 100 becomes 56 and a size of 0 becomes 48, since the min
        // check runs first.
        final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        final int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        if (heightSize < mMinHeight) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(mMinHeight, heightMode);
        }
        else if (heightSize > mMaxHeight) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(mMaxHeight, heightMode);
        }

        // First measure the menu indicator
        measureChildWithMargins(mMenuIndicator, widthMeasureSpec, 0, heightMeasureSpec, 0);

        // Next measure action menu
        measureChildWithMargins(mActionButtons, widthMeasureSpec, 0, heightMeasureSpec, 0);

        // Next measure home button
        measureChildWithMargins(mHomeButton, widthMeasureSpec, 0, heightMeasureSpec, 0);

        // Update home logo margins based on home indicator visibility
        updateHomeLogoMargins(isHomeIndicatorVisible());

        // Update margins for views which depend on
        // home button, action buttons and menu indicator
        updateHomeButtonMargins();
        updateTitleMargins();

        // Call super to measure self
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // The cast expects the state built by onSaveInstanceState; setNavigationMode reapplies
        // visibilities and search listeners only when the restored mode differs from the current
        // one.
        final SavedState ss = (SavedState) state;
        super.onRestoreInstanceState(ss.getSuperState());
        // Restore all values which were recorded in onSaveInstanceState()
        setNavigationMode(ss.mNavigationMode);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        // Example: a bar in SEARCH mode saves the int 2, which the parcel restores to SEARCH.
        final Parcelable superState = super.onSaveInstanceState();
        final SavedState ss = new SavedState(superState);
        // Save current navigation mode
        ss.mNavigationMode = mNavigationMode;
        return ss;
    }

    public LUTitleBar.OnClickListener getTitleBarListener() {
        return mTitleBarListener;
    }

    public void setTitleBarListener(LUTitleBar.OnClickListener listener) {
        mTitleBarListener = listener;
    }

    /**
     * Wires listeners and a background copy onto the button before adding it; the container is
     * made visible when this makes it the first child.
     */
    public void addActionButton(LUCustomActionButton actionButton) {
        prepareActionButton(actionButton);
        mActionButtons.addView(actionButton);

        if (mActionButtons.getChildCount() == 1) {
            mActionButtons.setVisibility(View.VISIBLE);
        }
    }

    public void removeActionButton(LUCustomActionButton actionButton) {
        // Only a direct child of the container is removed; once none remain the container is
        // hidden so it takes no space in layout or in the margins computed by onMeasure.
        final int actionButtonIndex = mActionButtons.indexOfChild(actionButton);
        if (actionButtonIndex != -1) {
            mActionButtons.removeView(actionButton);

            if (mActionButtons.getChildCount() == 0) {
                mActionButtons.setVisibility(View.GONE);
            }
        }
        else {
            // A button that is not a child is only logged; nothing else changes.
            LFLog.d(TAG, "action button not found, id = " + actionButton.getId());
        }
    }

    /**
     * Leaves the container empty and gone, so the margins computed in onMeasure no longer include
     * it.
     */
    public void clearActionButtons() {
        mActionButtons.removeAllViews();
        mActionButtons.setVisibility(View.GONE);
    }

    /**
     * Looks for an action button with the specified resource ID.
     * @param resourceId The id of the action button to be found.
     * @return The found view, or null if not found.
     */
    public LUCustomActionButton findActionButton(int resourceId) {
        return (LUCustomActionButton) mActionButtons.findViewById(resourceId);
    }

    /**
     * Replaces all current buttons with those built from a menu resource; actionButtonClass needs
     * a constructor taking a Context.
     */
    public void setActionButtons(int actionButtonsResId,
            Class<? extends LUCustomActionButton> actionButtonClass) {
        clearActionButtons();

        final List<? extends LUCustomActionButton> actionButtons =
                inflateActionButtons(actionButtonsResId, actionButtonClass);

        // Each button goes through addActionButton so it gets its listener, background and
        // container visibility update.
        if (actionButtons != null) {
            for (LUCustomActionButton actionButton : actionButtons) {
                addActionButton(actionButton);
            }
        }
    }

    /**
     * One listener instance handles both taps and long presses; the background comes from
     * getActionButtonBackground so buttons never share a Drawable.
     */
    protected void prepareActionButton(LUCustomActionButton actionButton) {
        final ActionButtonClickListener actionButtonListener = new ActionButtonClickListener();
        actionButton.setOnClickListener(actionButtonListener);
        actionButton.setOnLongClickListener(actionButtonListener);
        actionButton.setClickable(true);
        actionButton.setLongClickable(true);

        LUViewUtils.setBackground(actionButton, getActionButtonBackground());
    }

    protected List<? extends LUCustomActionButton> inflateActionButtons(int actionButtonsResId,
            Class<? extends LUCustomActionButton> actionButtonClass) {
        // A temporary popup menu with no anchor serves only as a Menu to inflate into; it is never
        // shown.
        final MenuInflater inflater = new MenuInflater(mContext);
        final LUPopupMenu popupMenu = new LUPopupMenu(mContext, null);
        final Menu menu = popupMenu.getMenu();
        inflater.inflate(actionButtonsResId, menu);

        final List<LUCustomActionButton> actionButtons = new ArrayList<LUCustomActionButton>();
        // The constructor is looked up once and reused for every item.
        Constructor<? extends LUCustomActionButton> actionButtonClassCtor =
                LFReflectionUtils.tryGetConstructor(actionButtonClass, Context.class);

        for (int i = 0; i < menu.size(); i++) {
            final MenuItem menuItem = menu.getItem(i);
            LUCustomActionButton actionButton =
                    LFReflectionUtils.tryInvokeConstructor(actionButtonClassCtor, mContext);

            // A null from the constructor call skips that item, so the list can hold fewer buttons
            // than the menu has items.
            if (actionButton != null) {
                actionButton.setId(menuItem.getItemId());
                actionButton.setIcon(menuItem.getIcon());
                actionButton.setTitle(menuItem.getTitle());
                // Hidden menu items still become buttons, set to GONE, so a later setVisibility
                // can reveal them.
                actionButton.setVisibility(menuItem.isVisible() ? View.VISIBLE : View.GONE);
                actionButtons.add(actionButton);
            }
        }

        return actionButtons;
    }

    /**
     * Each call builds a fresh popup menu anchored to the menu indicator, so items added or states
     * changed on the previous menu do not carry over.
     */
    public void setMenu(int menuResId) {
        if (menuResId == ACTION_MENU_NONE) {
            mPopupMenu = null;
        }
        else {
            mPopupMenu = createPopupMenu(mContext, mMenuIndicator);
            mPopupMenu.setOnMenuItemClickListener(new MenuItemClickListener());
            mPopupMenu.inflate(menuResId);
        }

        // Indicator visibility follows whether the new menu has any visible item.
        refreshMenuIndicator();
    }

    /**
     * Overridable factory used by setMenu; inflateActionButtons builds its own LUPopupMenu
     * directly instead.
     */
    protected LUPopupMenu createPopupMenu(Context context, View anchorView) {
        return new LUPopupMenu(context, anchorView);
    }

    /**
     * Adds a menu item to the menu associated with the menu indicator.
     * Wrapper around Menu#add
     * @param groupId The group identifier that this item should be part of.
     * This can be used to define groups of items for batch state changes.
     * Normally this should be
     * {@link #ACTION_MENU_NONE}
     *  if you do not need a group of items.
     * @param itemId Unique item ID. Use {@link #ACTION_MENU_NONE} if you do not need a unique ID.
     * @param order The order for the item. Use {@link #ACTION_MENU_NONE} if you do not care about
     * the order.
     * @param title The text to display for the item.
     * @return The newly added menu item.
     */
    public MenuItem addMenuItem(int groupId, int itemId, int order, CharSequence title) {
        // Stays null when no menu is set.
        MenuItem menuItem = null;

        if (mPopupMenu != null) {
            final Menu menu = mPopupMenu.getMenu();
            if (menu != null) {
                menuItem = menu.add(groupId, itemId, order, title);
            }
        }

        return menuItem;
    }

    /**
     * Removes a menu item from the menu associated with the menu indicator.
     * Wrapper around Menu#removeItem.
     * @param itemId The itemID of the item to be removed
     */
    public void removeMenuItem(int itemId) {
        if (mPopupMenu != null) {
            final Menu menu = mPopupMenu.getMenu();
            if (menu != null) {
                menu.removeItem(itemId);
            }
        }
    }

    /**
     * Queries the checked state of an item.
     * Wrapper around MenuItem#isChecked().
     * @param itemId The id of menu item to get the checked state
     * @return The checked state of the item if the item is found, otherwise false.
     */
    public boolean isMenuItemChecked(int itemId) {
        MenuItem menuItem = findMenuItem(itemId);
        return menuItem != null && menuItem.isChecked();
    }

    /**
     * Changes the checked state of an item.
     * Wrapper around MenuItem#setChecked().
     * @param itemId The id of menu item to change the checked state of
     * @param checked The new checked state
     */
    public void setMenuItemChecked(int itemId, boolean checked) {
        MenuItem menuItem = findMenuItem(itemId);
        if (menuItem != null) {
            menuItem.setChecked(checked);
        }
    }

    /**
     * Queries the enabled state of an item.
     * Wrapper around MenuItem#isEnabled().
     * @param itemId The id of menu item to get the enabled state
     * @return The enabled state of the item if the item is found, otherwise false.
     */
    public boolean isMenuItemEnabled(int itemId) {
        MenuItem menuItem = findMenuItem(itemId);
        return menuItem != null && menuItem.isEnabled();
    }

    /**
     * Changes the enabled state of an item.
     * Wrapper around MenuItem#setEnabled().
     * @param itemId The id of menu item to change the enabled state of
     * @param enabled The new enabled state
     */
    public void setMenuItemEnabled(int itemId, boolean enabled) {
        MenuItem menuItem = findMenuItem(itemId);
        if (menuItem != null) {
            menuItem.setEnabled(enabled);
        }
    }

    /**
     * Queries the visibility of an item.
     * Wrapper around MenuItem#isVisible().
     * @param itemId The id of menu item to get the visibility
     * @return The visibility of the item if the item is found, otherwise false.
     */
    public boolean isMenuItemVisible(int itemId) {
        MenuItem menuItem = findMenuItem(itemId);
        return menuItem != null && menuItem.isVisible();
    }

    /**
     * Changes the visibility of an item.
     * Wrapper around MenuItem#setVisible().
     * @param itemId The id of menu item to change the visibility of
     * @param visible The new visibility
     */
    public void setMenuItemVisible(int itemId, final boolean visible) {
        MenuItem menuItem = findMenuItem(itemId);
        if (menuItem != null) {
            menuItem.setVisible(visible);
            // Recomputed here because refreshMenuIndicator depends on hasVisibleItems; hiding the
            // last visible item hides the indicator.
            refreshMenuIndicator();
        }
    }

    /**
     * Shared lookup for the checked, enabled and visible wrappers; null when there is no menu or
     * no item with that id.
     */
    private MenuItem findMenuItem(final int itemId) {
        MenuItem menuItem = null;

        if (mPopupMenu != null) {
            Menu menu = mPopupMenu.getMenu();
            if (menu != null) {
                menuItem = menu.findItem(itemId);
            }
        }

        return menuItem;
    }

    /**
     * No menu counts the same as a menu without visible items.
     */
    protected void refreshMenuIndicator() {
        if (mPopupMenu != null) {
            final Menu menu = mPopupMenu.getMenu();
            setMenuIndicatorVisible(menu != null && menu.hasVisibleItems());
        }
        else {
            setMenuIndicatorVisible(false);
        }
    }

    /**
     * Besides showing or hiding the indicator, moves the action buttons: pinned left of the
     * indicator when it shows, otherwise to the parent's right edge. The opposing rule is removed
     * first so RelativeLayout does not keep both.
     */
    protected void setMenuIndicatorVisible(boolean visible) {
        ViewGroup.LayoutParams lp = mActionButtons.getLayoutParams();
        if (lp instanceof RelativeLayout.LayoutParams) {
            final RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) lp;

            if (visible) {
                mMenuIndicator.setVisibility(View.VISIBLE);
                LUViewUtils.removeLayoutParamsRule(rlp, RelativeLayout.ALIGN_PARENT_RIGHT);
                rlp.addRule(RelativeLayout.LEFT_OF, R.id.menu_indicator);
            }
            else {
                mMenuIndicator.setVisibility(View.GONE);
                LUViewUtils.removeLayoutParamsRule(rlp, RelativeLayout.LEFT_OF);
                rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            }
        }
        else {
            // With other params the indicator's visibility is left unchanged.
            LFLog.assertFail(TAG, "layout params not an instance of RelativeLayout.LayoutParams");
        }
    }

    public Drawable getHomeIndicator() {
        return mHomeIndicator.getDrawable();
    }

    public void setHomeIndicator(Drawable drawable) {
        mHomeIndicator.setImageDrawable(drawable);
    }

    public void setHomeIndicator(int resId) {
        mHomeIndicator.setImageResource(resId);
    }

    public CharSequence getHomeIndicatorContentDescription() {
        return mHomeIndicator.getContentDescription();
    }

    public void setHomeIndicatorContentDescription(CharSequence description) {
        mHomeIndicator.setContentDescription(description);
    }

    public boolean isHomeIndicatorVisible() {
        return mHomeIndicator.getVisibility() == View.VISIBLE;
    }

    /**
     * Also toggles the home button's clickability, so hiding the indicator disables home clicks.
     */
    public void setHomeIndicatorVisible(boolean show) {
        mHomeIndicator.setVisibility(show ? View.VISIBLE : View.GONE);
        mHomeButton.setClickable(show);
    }

    public Drawable getHomeLogo() {
        return mHomeLogo.getDrawable();
    }

    public void setHomeLogo(Drawable drawable) {
        mHomeLogo.setImageDrawable(drawable);
    }

    public void setHomeLogo(int resId) {
        mHomeLogo.setImageResource(resId);
    }

    public CharSequence getHomeLogoContentDescription() {
        return mHomeLogo.getContentDescription();
    }

    public void setHomeLogoContentDescription(CharSequence description) {
        mHomeLogo.setContentDescription(description);
    }

    public boolean isHomeLogoVisible() {
        return mHomeLogo.getVisibility() == View.VISIBLE;
    }

    public void setHomeLogoVisible(boolean show) {
        mHomeLogo.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Runs on every measure; for example the logo gets a left margin of 26 when the indicator is
     * gone and 0 when it shows, with the other three margins reset to 0.
     */
    private void updateHomeLogoMargins(boolean indicatorVisible) {
        // An offset value is added to the left margin
        // when the indicator is gone
        LUViewUtils.setMargins(mHomeLogo, indicatorVisible ? 0 : HOME_LOGO_INDICATOR_OFFSET,
                0, 0, 0);
    }

    private void updateHomeButtonMargins() {
        // In NONE, or before any mode is set, the right margin reserves room for the visible
        // action buttons and menu indicator, e.g. 80 + 48 = 128, so the home button does not run
        // under them.
        if (mNavigationMode == null || mNavigationMode == NavigationMode.NONE) {
            int rightMargin = 0;
            if (mActionButtons.getVisibility() != View.GONE) {
                rightMargin += mActionButtons.getMeasuredWidth();
            }

            if (mMenuIndicator.getVisibility() != View.GONE) {
                rightMargin += mMenuIndicator.getMeasuredWidth();
            }

            // Set the margins depending on the widths of the action buttons and menu indicator
            LUViewUtils.setMargins(mHomeButton, 0, 0, rightMargin, 0);
        }
        else {
            // Either search or list view is visible, home button should display on the left edge
            LUViewUtils.setMargins(mHomeButton, 0, 0, 0, 0);
        }
    }

    private void updateTitleMargins() {
        // Skipped when both title views are gone, as setNavigationMode leaves them in LIST and
        // SEARCH modes.
        if (mTitle.getVisibility() != View.GONE || mTitleImage.getVisibility() != View.GONE) {
            int homeButtonWidth = 0;
            if (mHomeButton.getVisibility() != View.GONE) {
                homeButtonWidth = mHomeButton.getMeasuredWidth();
            }

            int rightButtonWidths = 0;
            if (mActionButtons.getVisibility() != View.GONE) {
                rightButtonWidths = mActionButtons.getMeasuredWidth();
            }

            if (mMenuIndicator.getVisibility() != View.GONE) {
                rightButtonWidths += mMenuIndicator.getMeasuredWidth();
            }

            // The larger side wins: a home button of 120 against buttons of 80 + 48 = 128 gives
            // 128 on both edges.
            int titleMargin = homeButtonWidth > rightButtonWidths ? homeButtonWidth
                    : rightButtonWidths;

            // Use the same margin on both edges to keep the title centered
            if (mTitle.getVisibility() != View.GONE) {
                LUViewUtils.setMargins(mTitle, titleMargin, 0, titleMargin, 0);
            }

            if (mTitleImage.getVisibility() != View.GONE) {
                LUViewUtils.setMargins(mTitleImage, titleMargin, 0, titleMargin, 0);
            }
        }
    }

    public CharSequence getHomeTitle() {
        return mHomeTitle.getText();
    }

    public void setHomeTitle(CharSequence text) {
        mHomeTitle.setText(text);
    }

    public void setHomeTitleMaxLines(int maxLines) {
        mHomeTitle.setMaxLines(maxLines);
    }

    public int getHomeTitleCurrentTextColor() {
        return mHomeTitle.getCurrentTextColor();
    }

    public void setHomeTitleTextColor(int color) {
        mHomeTitle.setTextColor(color);
    }

    public ColorStateList getHomeTitleTextColors() {
        return mHomeTitle.getTextColors();
    }

    public void setHomeTitleTextColor(ColorStateList colors) {
        mHomeTitle.setTextColor(colors);
    }

    public float getHomeTitleTextSize() {
        return mHomeTitle.getTextSize();
    }

    public void setHomeTitleTextSize(float size) {
        mHomeTitle.setTextSize(size);
    }

    public void setHomeTitleTextSize(int unit, float size) {
        mHomeTitle.setTextSize(unit, size);
    }

    public CharSequence getTitle() {
        return mTitle.getText();
    }

    public void setTitle(CharSequence title) {
        mTitle.setText(title);
        // Empty or null text hides the title but leaves the title image as it was.
        if (TextUtils.isEmpty(title)) {
            mTitle.setVisibility(View.GONE);
        }
        else {
            // If a valid title is provided,
            // use it and hide the title image if it isn't already
            mTitle.setVisibility(View.VISIBLE);
            // Title text and title image are mutually exclusive; setting one clears and hides the
            // other.
            mTitleImage.setVisibility(View.GONE);
            mTitleImage.setImageDrawable(null);
        }
    }

    public Drawable getTitleImage() {
        return mTitleImage.getDrawable();
    }

    public void setTitleImage(Drawable titleImage) {
        mTitleImage.setImageDrawable(titleImage);
        // A null image hides the image view and leaves the title text untouched.
        if (titleImage == null) {
            mTitleImage.setVisibility(View.GONE);
        }
        else {
            mTitleImage.setVisibility(View.VISIBLE);
            mTitle.setVisibility(View.GONE);
            mTitle.setText(null);
        }
    }

    /**
     * Sets the maximum number of lines displayed in the title.
     * @param maxLines Maximum number of lines of text before ellipsizing.
     */
    public void setTitleMaxLines(int maxLines) {
        mTitle.setMaxLines(maxLines);
    }

    public int getTitleCurrentTextColor() {
        return mTitle.getCurrentTextColor();
    }

    public void setTitleTextColor(int color) {
        mTitle.setTextColor(color);
    }

    public ColorStateList getTitleTextColors() {
        return mTitle.getTextColors();
    }

    public void setTitleTextColor(ColorStateList colors) {
        mTitle.setTextColor(colors);
    }

    public float getTitleTextSize() {
        return mTitle.getTextSize();
    }

    public void setTitleTextSize(float size) {
        mTitle.setTextSize(size);
    }

    public void setTitleTextSize(int unit, float size) {
        mTitle.setTextSize(unit, size);
    }

    public Typeface getTitleTextStyle() {
        return mTitle.getTypeface();
    }

    public void setTitleTextStyle(Typeface style) {
        mTitle.setTypeface(style);
    }

    public NavigationMode getNavigationMode() {
        return mNavigationMode;
    }

    public void setNavigationMode(NavigationMode navigationMode) {
        // Setting the current mode again does nothing, so listeners are not reattached and the
        // keyboard is not shown again.
        if (navigationMode != mNavigationMode) {
            // Search listeners are detached before leaving SEARCH so they stop forwarding to
            // mSearchListener.
            if (mNavigationMode == NavigationMode.SEARCH) {
                tearDownSearchView();
            }

            mNavigationMode = navigationMode;

            mViewSwitcher.setVisibility(mNavigationMode == NavigationMode.LIST ?
                    View.VISIBLE : View.GONE);

            mSearchView.setVisibility(mNavigationMode == NavigationMode.SEARCH ?
                    View.VISIBLE : View.GONE);

            // The home title shows only in NONE; a null mode hides it together with the spinner
            // and search view.
            mHomeTitle.setVisibility(mNavigationMode == NavigationMode.NONE ?
                    View.VISIBLE : View.GONE);

            // Title and title image visibility depends on whether text and image are populated
            int newTitleViewStatus = View.GONE;
            int newTitleImageViewStatus = View.GONE;

            // Outside NONE both title views stay GONE; in NONE, non-empty text wins over an image.
            if (mNavigationMode == NavigationMode.NONE) {
                if (!TextUtils.isEmpty(mTitle.getText())) {
                    newTitleViewStatus = View.VISIBLE;
                }
                else if (mTitleImage.getDrawable() != null) {
                    newTitleImageViewStatus = View.VISIBLE;
                }
            }
            
            mTitle.setVisibility(newTitleViewStatus);
            mTitleImage.setVisibility(newTitleImageViewStatus);

            // Setup runs after the search view is visible, since it expands the view and shows the
            // keyboard for its focused child.
            if (mNavigationMode == NavigationMode.SEARCH) {
                setupSearchView();
            }
        }
    }

    public SpinnerAdapter getListNavigationAdapter() {
        return mViewSwitcher.getAdapter();
    }

    public void setListNavigationAdapter(SpinnerAdapter adapter) {
        // One listener is kept across adapter changes; a null adapter also drops it, so no
        // selection events reach the bar.
        if (adapter != null) {
            if (mViewSwitcherSelectionListener == null) {
                mViewSwitcherSelectionListener = new ViewSwitcherSelectionListener();
            }
        }
        else {
            mViewSwitcherSelectionListener = null;
        }

        // Do not propagate selection events while the adapter is being set
        mViewSwitcher.setOnItemSelectedListener(null);
        // The finally block reattaches the listener even if setAdapter throws.
        try {
            mViewSwitcher.setAdapter(adapter);
        }
        finally
        {
            dispatchSetSpinnerOnItemSelectedListener(mViewSwitcher,
                    mViewSwitcherSelectionListener);
        }
    }

    /**
     * Protected hook so subclasses can change how the listener is attached.
     */
    protected void dispatchSetSpinnerOnItemSelectedListener(Spinner viewSwitcher,
            ViewSwitcherSelectionListener listener) {
        LUViewUtils.setSpinnerOnItemSelectedListener(viewSwitcher, listener);
    }

    public int getListNavigationPosition() {
        return mViewSwitcher.getSelectedItemPosition();
    }

    public void setListNavigationPosition(int position) {
        // Selection goes through an overridable hook; requestLayout afterwards lets the spinner
        // resize to the new item.
        dispatchSpinnerSelection(mViewSwitcher, position);

        mViewSwitcher.requestLayout();
    }

    protected void dispatchSpinnerSelection(Spinner viewSwitcher, int position) {
        LUViewUtils.setSpinnerSelection(viewSwitcher, position);
    }

    public SearchListener getSearchListener() {
        return mSearchListener;
    }

    public void setSearchListener(SearchListener listener) {
        mSearchListener = listener;
    }

    public CharSequence getSearchHint() {
        return mSearchView.getQueryHint();
    }

    public void setSearchHint(CharSequence hint) {
        mSearchView.setQueryHint(hint);
    }

    public CharSequence getSearchText() {
        return mSearchView.getQuery();
    }

    /**
     * With submit true, SearchView also calls onQueryTextSubmit, which reaches mSearchListener
     * only while the search listeners from setupSearchView are attached.
     */
    public void setSearchText(CharSequence query, boolean submit) {
        mSearchView.setQuery(query, submit);
    }

    public boolean isSearchSubmitButtonEnabled() {
        return mSearchView.isSubmitButtonEnabled();
    }

    public void setSearchSubmitButtonEnabled(boolean enabled) {
        mSearchView.setSubmitButtonEnabled(enabled);
    }

    public int getSearchInputType() {
        return mSearchView.getInputType();
    }

    public void setSearchInputType(int inputType) {
        mSearchView.setInputType(inputType);
    }

    private class HomeButtonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // The listener is read at click time, so one set after construction still receives
            // home clicks.
            if (mTitleBarListener != null && v != null) {
                mTitleBarListener.onHomeButtonClick();
            }
        }
    }

    private class ActionButtonClickListener implements View.OnClickListener,
            View.OnLongClickListener {
        @Override
        public void onClick(View v) {
            if (mTitleBarListener != null && v != null) {
                mTitleBarListener.onActionButtonClick(v.getId());
            }
        }

        @Override
        public boolean onLongClick(View v) {
            // A long press shows the button's title as a short toast at the top, offset down by
            // the bar's height so it appears just below the bar.
            boolean isConsumed = false;
            if (v instanceof LUCustomActionButton) {
                final LUCustomActionButton actionButton = (LUCustomActionButton) v;
                CharSequence title = actionButton.getTitle();

                if (!TextUtils.isEmpty(title)) {
                    final Toast toast = LUToast.makeText(mContext, title, Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.TOP, 0, LUTitleBar.this.getHeight());
                    toast.show();
                    isConsumed = true;
                }
            }
            // False when there is no title, leaving the long press unconsumed.
            return isConsumed;
        }
    }

    private class MenuIndicatorClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // Tapping toggles: a showing menu is dismissed and a hidden one is shown; with no menu
            // the tap does nothing.
            if (mPopupMenu != null) {
                if (mPopupMenu.isShowing()) {
                    mPopupMenu.dismiss();
                }
                else {
                    mPopupMenu.show();
                }
            }
        }
    }

    private class MenuItemClickListener implements LUPopupMenu.OnMenuItemClickListener {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            // Without a listener or item this returns false, so the item counts as unhandled.
            return mTitleBarListener != null && item != null &&
                    mTitleBarListener.onMenuItemClick(item.getItemId());
        }
    }

    protected class ViewSwitcherSelectionListener implements AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // Only the position is forwarded; the view and id arguments are ignored.
            if (mTitleBarListener != null) {
                mTitleBarListener.onListNavigationItemClick(position);
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
            // Do nothing
        }
    }

    private class SearchViewCloseListener implements SearchView.OnCloseListener {
        @Override
        public boolean onClose() {
            // False lets SearchView run its default close handling.
            return mSearchListener != null && mSearchListener.onSearchClose();
        }
    }

    private class SearchViewQueryTextListener implements SearchView.OnQueryTextListener {
        @Override
        public boolean onQueryTextSubmit(String query) {
            return mSearchListener != null && mSearchListener.onSearchTextSubmit(query);
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            return mSearchListener != null && mSearchListener.onSearchTextChange(newText);
        }
    }

    /**
     * Expands the view, installs fresh listeners and shows the keyboard; setNavigationMode calls
     * it each time SEARCH is entered.
     */
    protected void setupSearchView() {
        mSearchView.setIconified(false);
        mSearchView.setOnCloseListener(new SearchViewCloseListener());
        mSearchView.setOnQueryTextListener(new SearchViewQueryTextListener());
        LUViewUtils.showSoftKeyboard(mSearchView.findFocus());
    }

    protected void tearDownSearchView() {
        // Clears both listeners; the search view's text and expanded state are left as they were.
        mSearchView.setOnCloseListener(null);
        mSearchView.setOnQueryTextListener(null);
    }

    /**
     * The state list maps only the pressed state to the default selected button color.
     */
    private static Drawable getDefaultButtonBackground(Resources resources) {
        return LUViewUtils.getTransparentBackgroundDrawable(resources,
                new int[] { android.R.attr.state_pressed },
                new int[] { R.color.title_bar_default_selected_button_color });
    }

    /*
     * The action button background is shared, so its constant state
     * is used to return a new Drawable with the same properties
     */
    private Drawable getActionButtonBackground() {
        return LUViewUtils.createNewDrawable(mActionButtonBackground);
    }

    /**
     * Parcels only the navigation mode on top of the superclass state.
     */
    private static class SavedState extends BaseSavedState {
        private NavigationMode mNavigationMode;

        public static final Parcelable.Creator<SavedState> CREATOR =
                new Parcelable.Creator<SavedState>() {
                    @Override
                    public SavedState createFromParcel(Parcel in) {
                        return new SavedState(in);
                    }

                    @Override
                    public SavedState[] newArray(int size) {
                        return new SavedState[size];
                    }
                };

        SavedState(Parcelable superState) {
            super(superState);
        }

        private SavedState(Parcel in) {
            super(in);
            // Reads the int written by writeToParcel; since that always writes a known mode, the
            // result is not null for parcels made here.
            mNavigationMode = NavigationMode.fromMode(in.readInt());
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);

            // A null mode is written as NONE, so restoring a bar that never had a mode set applies
            // the NONE visibilities.
            if (mNavigationMode != null) {
                out.writeInt(mNavigationMode.getMode());
            }
            else {
                out.writeInt(NavigationMode.NONE.getMode());
            }
        }
    }
}
