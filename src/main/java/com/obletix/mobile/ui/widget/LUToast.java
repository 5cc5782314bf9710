package com.obletix.mobile.ui.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.obletix.mobile.foundation.LFLog;
import com.obletix.mobile.ui.R;
import com.obletix.mobile.ui.util.LUViewUtils;

/**
 * Use the LU-styled toast method if your Toast will simply have a background color and text
 * color. Use the custom toast method to provide more complicated customization.
 */
public class LUToast extends Toast {
    /**
     * The style is cached statically from the first context's theme. Later calls with other themes
     * reuse those first values.
     */
    protected static int sTextColor;
    protected static Drawable sBackground;

    protected static boolean sStyleSet = false;
    protected static boolean sTextColorSet = false;

    /**
     * Creates an empty toast.
     *
     * @param context The application's context.
     */
    public LUToast(Context context) {
        super(context);
    }

    /**
     * Creates a toast with LU style which includes a specified
     * string of text and a specified length of time.
     *
     * Sets from the theme:
     * background to R.attr.toastBackground
     * text color to R.attr.toastTextColor
     *
     * @param context The toast's context.
     * @param text The text to be visibly displayed.
     * @param duration The length of time to display (LENGTH_SHORT or LENGTH_LONG).
     *
     * @return A new inflated toast object.
     */
    public static Toast makeText(Context context, CharSequence text, int duration) {
        Toast result = Toast.makeText(context, text, duration);

        // This is the default toast view created by Toast.makeText, which is what the restyling
        // below expects.
        View view = result.getView();

        // Set from style if we don't already have the values
        if (!sStyleSet) {
            TypedArray att = LUViewUtils.getStyledAttributes(context,
                    R.attr.toastBackground,
                    R.attr.toastTextColor
            );
            sBackground = att.getDrawable(0);
            // The color is applied only when the theme defines toastTextColor (white included);
            // otherwise the toast keeps its own text color.
            sTextColorSet = att.hasValue(1);
            sTextColor = att.getColor(1, Color.WHITE);
            sStyleSet = true;
            // The TypedArray is recycled once both values have been copied out.
            att.recycle();
        }

        if (sBackground != null) {
            LUViewUtils.setBackground(view, sBackground);
        }

        if (sTextColorSet) {
            // Assumes the default toast layout, whose message is a TextView with id
            // android.R.id.message.
            TextView tv = (TextView) view.findViewById(android.R.id.message);
            tv.setTextColor(sTextColor);
        }

        return result;
    }

    /**
     * Creates a toast with LU style which includes a specified
     * string of text and a specified length of time.
     *
     * Sets from the theme:
     * background to R.attr.toastBackground
     * text color to R.attr.toastTextColor
     *
     * @param context The toast's context.
     * @param resId The text resource reference to be visibly displayed.
     * @param duration The length of time to display (LENGTH_SHORT or LENGTH_LONG).
     *
     * @return A new inflated toast object.
     */
    public static Toast makeText(Context context, int resId, int duration)
            throws Resources.NotFoundException
    {
        Resources r = context.getResources();
        // When getResources() is null, this logs an assertion and returns an unstyled toast with
        // empty text.
        if (r != null) {
            return makeText(context, r.getText(resId), duration);
        } else {
            LFLog.assertFail("LUToast", "getResources() returned null");
            return Toast.makeText(context, "", duration);
        }
    }

    /**
     * Creates a toast with custom style which includes a specified
     * string of text and a specified length of time.
     *
     * @param context The toast's context.
     * @param text The text to be visibly displayed.
     * @param duration The length of time to display (LENGTH_SHORT or LENGTH_LONG).
     * @param backgroundDrawable The background to display.
     * @param textColor The text color to display.
     *
     * @return A new inflated toast object.
     */
    @SuppressWarnings("deprecation")
    public static Toast makeText(Context context, CharSequence text,
                                 Drawable backgroundDrawable,
                                 int textColor,
                                 int duration) {
        Toast result = Toast.makeText(context, text, duration);

        View view = result.getView();

        // The custom variant neither reads nor changes the cached theme style.
        LUViewUtils.setBackground(view, backgroundDrawable);

        TextView tv = (TextView) view.findViewById(android.R.id.message);
        tv.setTextColor(textColor);

        return result;
    }

    /**
     * Creates a toast with custom style which includes a specified
     * string of text and a specified length of time.
     *
     * @param context The toast's context.
     * @param textResource The text resource reference to be visibly displayed.
     * @param duration The length of time to display (LENGTH_SHORT or LENGTH_LONG).
     * @param backgroundResource The resource reference for the background to display.
     * @param textColorResource The resource reference for the text color to display.
     *
     * @return A new inflated toast object.
     */
    public static Toast makeText(Context context, int textResource,
                                 int backgroundResource,
                                 int textColorResource,
                                 int duration)
            throws Resources.NotFoundException
    {
        Resources r = context.getResources();
        if (r != null) {
            // Each of these lookups throws Resources.NotFoundException for an unknown id.
            return makeText(context, r.getText(textResource),
                    r.getDrawable(backgroundResource),
                    r.getColor(textColorResource),
                    duration);
        } else {
            LFLog.assertFail("LUToast", "getResources() returned null");
            return Toast.makeText(context, "", duration);
        }
    }
}
