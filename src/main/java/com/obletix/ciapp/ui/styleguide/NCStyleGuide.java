/*
 * Resolves the legend and toolbar colors for the offer galleries and the settings screen from a
 * theme style that a configured subclass names. setup() stores a themed context in a static field,
 * and getInstance() lazily builds the one shared instance from a configuration key. Each public
 * getter calls getColor(), which resolves the subclass's style attribute against that theme, reads
 * one color attribute from the resulting style, and falls back to a color resource. Each result is
 * cached in a nullable Integer field, so a given color is looked up at most once per instance.
 */
package com.obletix.ciapp.ui.styleguide;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;

import com.obletix.ciapp.R;
import com.obletix.mobile.foundation.LFLog;
import org.apache.commons.lang.Validate;
import com.obletix.mobile.manager.util.LMClassUtils;

/**
 * Subclasses only supply the theme attribute that points at their style; all of the lookup and
 * caching lives here.
 */
public abstract class NCStyleGuide {

    // /////////////////////////////////////////////////////////////////////
    // Setup / singleton
    // /////////////////////////////////////////////////////////////////////

    private static Context sContext;
    /**
     * Stores a copy of the activity's theme, used to resolve the style attributes.
     * 
     * @param activity
     */
    public static void setup(Activity activity) {
        // setup() must run before any color getter, because every lookup reads sContext. The theme
        // of the last activity passed is copied onto the application context and kept statically
        // for all later lookups.
        Validate.notNull(activity, "Activity cannot be null");
        // Wrapping the application context means the static field references the application
        // context, not the activity; theme resource 0 gives a starting theme that the next line
        // overwrites.
        ContextThemeWrapper themedContext = new ContextThemeWrapper(activity.getApplicationContext(), 0);
        // setTo copies the activity theme's attribute values into this wrapper's own theme, so
        // later lookups see the activity's styling.
        themedContext.getTheme().setTo(activity.getTheme());
        // Colors the shared instance has already cached are not re-read when setup() is called
        // again with another activity.
        sContext = themedContext;
    }

    /**
     * Built on the first getInstance() call and never cleared here, so its cached colors last as
     * long as the class stays loaded.
     */
    private static NCStyleGuide mSharedInstance;
    /**
     * Get the shared singleton instance, created from the class named in the
     * configuration.
     */
    public static NCStyleGuide getInstance() {
        if (mSharedInstance == null) {
            // The configuration value under this key names the subclass to create; the cast throws
            // ClassCastException if that object is not an NCStyleGuide.
            mSharedInstance = (NCStyleGuide) LMClassUtils.getClassInstanceFromConfigKey("mobile.ui.style.guide");
        }
        return mSharedInstance;
    }

    // /////////////////////////////////////////////////////////////////////
    // Variables: sub-classes must override getStyle()
    // /////////////////////////////////////////////////////////////////////

    // Gallery Legend
    private Integer mPrintableOffersGalleryLegendColor;
    private Integer mPrintableOffersGalleryLegendTextColor;
    private Integer mSavingsCardOffersGalleryLegendColor;
    private Integer mSavingsCardOffersGalleryLegendTextColor;
    private Integer mLocalOffersGalleryLegendColor;
    private Integer mLocalOffersGalleryLegendTextColor;
    private Integer mShowAndSaveOffersGalleryLegendColor;
    private Integer mShowAndSaveOffersGalleryLegendTextColor;
    private Integer mCouponCodeOffersGalleryLegendColor;
    private Integer mCouponCodeOffersGalleryLegendTextColor;
    private Integer mCouponCodeOffersGalleryToolBarButtonPressedColor;
    private Integer mCardLinkedOffersGalleryLegendColor;
    private Integer mCardLinkedOffersGalleryLegendTextColor;

    // Settings Fragment
    private Integer mSettingsFragmentLegendColor;
    private Integer mSettingsFragmentLegendTextColor;

    // Legend Defaults
    private Integer mLegendDefaultColor;
    private Integer mLegendDefaultTextColor;

    /**
     * Every getter follows this pattern: null means not yet resolved, so the first call resolves
     * the attribute with a fallback resource and boxes it, and later calls return the cached
     * value. For example, if the subclass style lacks ncPrintableOffersGalleryLegendColor,
     * nc_primary_color_blue is returned and cached.
     */
    public int getPrintableOffersGalleryLegendColor() {
        if (mPrintableOffersGalleryLegendColor == null) {
            mPrintableOffersGalleryLegendColor = getColor(R.attr.ncPrintableOffersGalleryLegendColor, R.color.nc_primary_color_blue);
        }
        return mPrintableOffersGalleryLegendColor;
    }

    public int getPrintableOffersGalleryLegendTextColor() {
        if (mPrintableOffersGalleryLegendTextColor == null) {
            mPrintableOffersGalleryLegendTextColor = getColor(R.attr.ncPrintableOffersGalleryLegendTextColor, R.color.nc_legend_default_text_color);
        }
        return mPrintableOffersGalleryLegendTextColor;
    }

    public int getSavingsCardOffersGalleryLegendColor() {
        if (mSavingsCardOffersGalleryLegendColor == null) {
            mSavingsCardOffersGalleryLegendColor = getColor(R.attr.ncSavingsCardOffersGalleryLegendColor, R.color.nc_primary_color_green);
        }
        return mSavingsCardOffersGalleryLegendColor;
    }

    public int getSavingsCardOffersGalleryLegendTextColor() {
        if (mSavingsCardOffersGalleryLegendTextColor == null) {
            mSavingsCardOffersGalleryLegendTextColor = getColor(R.attr.ncSavingsCardOffersGalleryLegendTextColor, R.color.nc_legend_default_text_color);
        }
        return mSavingsCardOffersGalleryLegendTextColor;
    }

    public int getLocalOffersGalleryLegendColor() {
        if (mLocalOffersGalleryLegendColor == null) {
            mLocalOffersGalleryLegendColor = getColor(R.attr.ncLocalOffersGalleryLegendColor, R.color.nc_primary_color_yellow);
        }
        return mLocalOffersGalleryLegendColor;
    }

    public int getLocalOffersGalleryLegendTextColor() {
        if (mLocalOffersGalleryLegendTextColor == null) {
            mLocalOffersGalleryLegendTextColor = getColor(R.attr.ncLocalOffersGalleryLegendTextColor, R.color.nc_legend_default_text_color);
        }
        return mLocalOffersGalleryLegendTextColor;
    }

    public int getShowAndSaveOffersGalleryLegendColor() {
        if (mShowAndSaveOffersGalleryLegendColor == null) {
            mShowAndSaveOffersGalleryLegendColor = getColor(R.attr.ncShowAndSaveOffersGalleryLegendColor, R.color.nc_primary_color_yellow);
        }
        return mShowAndSaveOffersGalleryLegendColor;
    }

    public int getShowAndSaveOffersGalleryLegendTextColor() {
        if (mShowAndSaveOffersGalleryLegendTextColor == null) {
            mShowAndSaveOffersGalleryLegendTextColor = getColor(R.attr.ncShowAndSaveOffersGalleryLegendTextColor, R.color.nc_legend_default_text_color);
        }
        return mShowAndSaveOffersGalleryLegendTextColor;
    }

    public int getCouponCodeOffersGalleryLegendColor() {
        if (mCouponCodeOffersGalleryLegendColor == null) {
            mCouponCodeOffersGalleryLegendColor = getColor(R.attr.ncCouponCodeOffersGalleryLegendColor, R.color.nc_primary_color_red);
        }
        return mCouponCodeOffersGalleryLegendColor;
    }

    public int getCouponCodeOffersGalleryLegendTextColor() {
        if (mCouponCodeOffersGalleryLegendTextColor == null) {
            mCouponCodeOffersGalleryLegendTextColor = getColor(R.attr.ncCouponCodeOffersGalleryLegendTextColor, R.color.nc_legend_default_text_color);
        }
        return mCouponCodeOffersGalleryLegendTextColor;
    }

    /**
     * Unlike its neighbours, this is a pressed-state color for a toolbar button rather than a
     * legend color, but it is resolved and cached the same way.
     */
    public int getCouponCodeOffersGalleryToolBarButtonPressedColor() {
        if (mCouponCodeOffersGalleryToolBarButtonPressedColor == null) {
            mCouponCodeOffersGalleryToolBarButtonPressedColor = getColor(R.attr.ncCouponCodeOffersGalleryToolBarButtonPressedColor, R.color.nc_couponcode_offers_gallery_toolbar_button_pressed_color);
        }
        return mCouponCodeOffersGalleryToolBarButtonPressedColor;
    }

    public int getCardLinkedOffersGalleryLegendColor() {
        if (mCardLinkedOffersGalleryLegendColor == null) {
            mCardLinkedOffersGalleryLegendColor = getColor(R.attr.ncCardLinkedOffersGalleryLegendColor, R.color.nc_primary_color_yellow);
        }
        return mCardLinkedOffersGalleryLegendColor;
    }

    public int getCardLinkedOffersGalleryLegendTextColor() {
        if (mCardLinkedOffersGalleryLegendTextColor == null) {
            mCardLinkedOffersGalleryLegendTextColor = getColor(R.attr.ncCardLinkedOffersGalleryLegendTextColor, R.color.nc_legend_default_text_color);
        }
        return mCardLinkedOffersGalleryLegendTextColor;
    }

    public int getSettingsFragmentLegendColor() {
        if (mSettingsFragmentLegendColor == null) {
            // The fallback here is the platform's android.R.color.darker_gray rather than an app
            // color, as in getLegendDefaultColor().
            mSettingsFragmentLegendColor = getColor(R.attr.ncSettingsFragmentLegendColor, android.R.color.darker_gray);
        }
        return mSettingsFragmentLegendColor;
    }

    public int getSettingsFragmentLegendTextColor() {
        if (mSettingsFragmentLegendTextColor == null) {
            mSettingsFragmentLegendTextColor = getColor(R.attr.ncSettingsFragmentLegendTextColor, R.color.nc_legend_default_text_color);
        }
        return mSettingsFragmentLegendTextColor;
    }

    public int getLegendDefaultColor() {
        if (mLegendDefaultColor == null) {
            mLegendDefaultColor = getColor(R.attr.ncLegendDefaultColor, android.R.color.darker_gray);
        }
        return mLegendDefaultColor;
    }

    public int getLegendDefaultTextColor() {
        if (mLegendDefaultTextColor == null) {
            mLegendDefaultTextColor = getColor(R.attr.ncLegendDefaultTextColor, R.color.nc_legend_default_text_color);
        }
        return mLegendDefaultTextColor;
    }

    // /////////////////////////////////////////////////////////////////////
    // Subclass interface
    // /////////////////////////////////////////////////////////////////////

    protected abstract int getStyle();

    // /////////////////////////////////////////////////////////////////////
    // Helpers
    // /////////////////////////////////////////////////////////////////////

    private TypedArray getStyledAttributes(Context context, int theme, int attributeResourceID) {
        // Obtain
        TypedArray typedArray = null;
        TypedValue typedValue = new TypedValue();
        Resources.Theme currentTheme = context.getTheme();
        if (currentTheme == null) {
            // If assertFail returns, typedArray stays null, and getColor then uses the fallback
            // resource.
            LFLog.assertFail("NCStyleGuide", "Theme is null");
        } else {
            // Resolves the style attribute passed as theme (the getStyle() value) in the current
            // theme; with resolveRefs true, typedValue.data holds the style resource ID the theme
            // assigns to it.
            currentTheme.resolveAttribute(theme, typedValue, true);
            // Only the one requested attribute is read from that style, so index 0 of the returned
            // array is the color.
            typedArray = context.obtainStyledAttributes(typedValue.data, new int[] {attributeResourceID});
        }
        return typedArray;
    }

    /**
     * Resolves the attribute from the subclass style, falling back to the
     * given color resource.
     * 
     * @param attributeResourceID
     * @param defaultColor
     */
    private int getColor(int attributeResourceID, int defaultColor) {
        int color;
        // getStyle() is dispatched to the configured subclass, so the same attribute ID can yield
        // a different color for each style guide.
        TypedArray typedArray = getStyledAttributes(sContext, getStyle(), attributeResourceID);
        if (typedArray == null) {
            color = getColor(defaultColor);
        } else {
            // The fallback is resolved as an argument even when the style defines the attribute,
            // so defaultColor must name an existing color resource or Resources.getColor throws
            // NotFoundException.
            color = typedArray.getColor(0, getColor(defaultColor));
            // recycle hands the TypedArray back to the framework, so it must not be read after
            // this point.
            typedArray.recycle();
        }
        return color;
    }

    private int getColor(int resourceID) {
        // Reads the color resource directly, without the theme; sContext must already have been
        // set by setup(), or this dereferences null.
        return sContext.getResources().getColor(resourceID);
    }
}
