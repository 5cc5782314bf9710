package com.obletix.mobile.ui.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.method.TransformationMethod;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.obletix.mobile.foundation.LFLog;

import java.util.Locale;

/**
 * Utilities for operating on {@link View view} instances.
 */
public class LUViewUtils {
    /**
     * Sets the Caps for the {@link TextView}
     *
     * @param textView The text view for which to set the caps property
     * @param allCaps True to set the caps, false otherwise
     */
    public static void setAllCaps(final TextView textView, final boolean allCaps) {
        // The older path installs a caps TransformationMethod. Passing false there clears every
        // transformation method on the view, not only the caps one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            textView.setAllCaps(allCaps);
        } else {
            if (allCaps) {
                textView.setTransformationMethod(new TextViewAllCapsTransformation(textView.getContext()));
            } else {
                textView.setTransformationMethod(null);
            }
        }
    }

    /**
     * Set text alignment to the controlType.
     *
     * @param textAlignment the text alignment controlType (one of {@link View#TEXT_ALIGNMENT_INHERIT}, {@link View#TEXT_ALIGNMENT_GRAVITY},
     *            {@link View#TEXT_ALIGNMENT_TEXT_START}, {@link View#TEXT_ALIGNMENT_TEXT_END}, {@link View#TEXT_ALIGNMENT_CENTER},
     *            {@link View#TEXT_ALIGNMENT_VIEW_START}, {@link View#TEXT_ALIGNMENT_VIEW_END}).
     */
    public static void setTextAlignment(final TextView textView, final int textAlignment) {
        // Does nothing before API 17.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            textView.setTextAlignment(textAlignment);
        }
    }

    /**
     * Returns the text of the EditText
     *
     * @param editText The edittext from which to get the contents
     * @return The text of the edittext
     */
    public static String getText(final EditText editText) {
        // Never returns null: a null Editable yields an empty string.
        String text = "";
        final Editable editable = editText.getText();
        if (editable != null) {
            text = editable.toString();
        }
        return text;
    }

    /**
     * Transformation method for text views to allow setting all caps.
     * <p>
     * Note: This is used only on api 13 and below.
     */
    private static class TextViewAllCapsTransformation implements TransformationMethod {
        private final Locale mLocale;

        public TextViewAllCapsTransformation(final Context context) {
            // The locale is captured once, so a later locale change does not affect an existing
            // instance.
            mLocale = context.getResources().getConfiguration().locale;
        }

        @Override
        public CharSequence getTransformation(final CharSequence source, final View view) {
            final CharSequence result;
            if (source != null) {
                // Converting to String drops any spans, so styled text loses its styling when
                // capitalised.
                result = source.toString().toUpperCase(mLocale);
            } else {
                result = null;
            }
            return result;
        }

        @Override
        public void onFocusChanged(final View view, final CharSequence sourceText, final boolean focused, final int direction, final Rect previouslyFocusedRect) {
        }
    }

    /**
     * Adds a rule to the layout parameters of the {@link View view} instance.
     *
     * @param view The view whose layout parameters will have a rule added.
     * @param verb The rule to add.
     */
    public static void addLayoutParamsRule(final View view, final int verb) {
        // -1 is the value RelativeLayout uses as TRUE for rules without an anchor, such as
        // ALIGN_PARENT_TOP.
        addLayoutParamsRule(view, verb, -1);
    }

    /**
     * Adds a rule to the layout parameters of the {@link View view} instance.
     *
     * @param view The view whose layout parameters will have a rule added.
     * @param verb The rule to add.
     * @param anchor The id of another view to use as an anchor, or -1 to left as default.
     */
    public static void addLayoutParamsRule(final View view, final int verb, final int anchor) {
        final ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params instanceof RelativeLayout.LayoutParams) {
            final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) params;
            // The params are changed in place, and no layout pass is requested here.
            layoutParams.addRule(verb, anchor);
        } else {
            // Views in other parent types are left unchanged; only an assertion failure is logged.
            LFLog.assertFail("LUViewUtils", "layout params not an instance of RelativeLayout.LayoutParams");
        }
    }

    /**
     * Removes a rule to the layout parameters of the {@link RelativeLayout.LayoutParams} instance.
     *
     * @param params RelativeLayout whose rule will be removed.
     * @param verb The rule to remove.
     */
    public static void removeLayoutParamsRule(final RelativeLayout.LayoutParams params, final int verb) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            params.removeRule(verb);
        } else {
            // Before API 17 there is no removeRule. Setting the rule to 0 marks it as unset.
            params.addRule(verb, 0);
        }
    }

    /**
     * Removes a rule to the layout parameters of the {@link View view} instance.
     *
     * @param view The view whose rule will be removed.
     * @param verb The rule to remove.
     */
    public static void removeLayoutParamsRule(final View view, final int verb) {
        final ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params instanceof RelativeLayout.LayoutParams) {
            final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) params;
            removeLayoutParamsRule(layoutParams, verb);
        } else {
            LFLog.assertFail("LUViewUtils", "layout params not an instance of RelativeLayout.LayoutParams");
        }
    }

    /**
     * Sets the background drawable for {@link View view} without causing exceptions before
     * API level 16.
     *
     * @param view The view on which to set the background drawable.
     * @param drawable The background drawable.
     */
    public static void setBackground(final View view, final Drawable drawable) {
        // Level 16 is JELLY_BEAN, where setBackground was added; setBackgroundDrawable is its
        // older equivalent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackground(drawable);
        } else {
            view.setBackgroundDrawable(drawable);
        }
    }

    /**
     * Sets the background drawable for layout.
     *
     * @param view The view that contains label and attach button.
     * @param backgroundColor The color of a filled background of the view
     * @param outlineColor The color of the outline of the view
     * @param outlineThickness the thickness of the outline view
     */
    public static void setBackgroundFillOutline(final View view, final int backgroundColor, final int outlineColor, final int outlineThickness) {
        // Save padding value
        final int paddingTop = view.getPaddingTop();
        // Setting a background whose drawable has padding replaces the view's padding. All four
        // values are therefore read before setBackground and restored after it.
        final int paddingBottom = view.getPaddingBottom();
        final int paddingRight = view.getPaddingRight();
        final int paddingLeft = view.getPaddingLeft();

        // Create a rectangle drawable for outlining the view and fill in the background color
        final ShapeDrawable titleBackgroundOutline = new ShapeDrawable(new RectShape());
        final Paint paint = titleBackgroundOutline.getPaint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(outlineColor);
        paint.setStrokeWidth(outlineThickness);
        // Layer order matters: the fill is drawn first, and the outline is drawn on top of it.
        final ColorDrawable titleBackgroundFill = new ColorDrawable(backgroundColor);

        // Create a background with the filled rectangle and outlined rectangle
        final LayerDrawable titleBackground = new LayerDrawable(
                new Drawable[] {
                        titleBackgroundFill,
                        titleBackgroundOutline
                }
        );

        // Set the view attribute
        setBackground(view, titleBackground);
        // Apply padding value
        view.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
    }

    /**
     * Converts a view to bitmap.
     *
     * @param view The view that will be converted to a bitmap.
     * @return The {@link Bitmap}.
     */
    public static Bitmap drawViewToBitmap(final View view) {
        // A zero width or height, for example before layout, makes createBitmap throw. ARGB_8888
        // uses 4 bytes per pixel, so a 100x200 view takes 80,000 bytes.
        final Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(bitmap);

        final Drawable background = view.getBackground();
        if (background != null) {
            background.draw(canvas);
        }
        view.draw(canvas);
        return bitmap;
    }

    /**
     * Converts a {@link View.DragShadowBuilder} to a bitmap.
     *
     * @param shadowBuilder The {@link View.DragShadowBuilder} that will be converted to a bitmap.
     * @return The {@link Bitmap}.
     */
    public static Bitmap drawDragShadowToBitmap(final View.DragShadowBuilder shadowBuilder) {
        final Point size = new Point();
        final Point touchPoint = new Point();
        shadowBuilder.onProvideShadowMetrics(size, touchPoint);

        // The same zero-size rule applies to the shadow metrics reported by the builder.
        final Bitmap bitmap = Bitmap.createBitmap(size.x, size.y, Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(bitmap);
        shadowBuilder.onDrawShadow(canvas);
        return bitmap;
    }

    /**
     * Sets the margins for the {@link View view} instance. The default layout parameters assigned
     * to the view must be a {@link ViewGroup.MarginLayoutParams margin layout parameters} instance.
     *
     * @param view The view whose margins will be set.
     * @param left The left margin in pixels.
     * @param top The top margin in pixels.
     * @param right The right margin in pixels.
     * @param bottom The bottom margin in pixels.
     */
    public static void setMargins(final View view, final int left, final int top, final int right, final int bottom) {
        final ViewGroup.LayoutParams params = view.getLayoutParams();
        // Only margin-capable params are changed, in place and without requesting layout; other
        // params only log an assertion failure.
        if (params instanceof ViewGroup.MarginLayoutParams) {
            final ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams)params;
            marginParams.leftMargin = left;
            marginParams.topMargin = top;
            marginParams.rightMargin = right;
            marginParams.bottomMargin = bottom;
        } else {
            LFLog.assertFail("LUViewUtils", "layout params not an instance of MarginLayoutParams");
        }
    }

    /**
     * Calls the {@link View.OnClickListener} associated with the {@link View}
     *
     * @param v The view that was clicked
     */
    public static void callOnClick(final View v) {
        // callOnClick only invokes the listener. performClick, used before API 15, also plays the
        // click sound and sends an accessibility event.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            v.callOnClick();
        } else {
            v.performClick();
        }
    }

    /**
     * Shows the soft keyboard
     *
     * @param view the {@link View} that you would like the soft keyboard to be displayed at
     */

    public static void showSoftKeyboard(final View view) {
        // Focus the view before showing the soft keyboard.
        view.requestFocus();

        // The result of requestFocus is not checked; if the view cannot take focus, the keyboard
        // may not appear.
        final InputMethodManager inputMethodManager = (InputMethodManager)view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Hides the soft keyboard
     *
     * @param currentActivity the {@link Activity} that is currently active
     */
    public static void hideSoftKeyboard(final Activity currentActivity) {
        // A null activity only logs an assertion failure and hides nothing.
        if (currentActivity == null) {
            LFLog.assertFail("LUViewUtils", "Activity is null");
        } else {
            final InputMethodManager inputMethodManager = (InputMethodManager) currentActivity.getSystemService(Context.INPUT_METHOD_SERVICE);

            final View view = currentActivity.getCurrentFocus();

            // With no focused view, or no window token, the keyboard is left as it is.
            if (inputMethodManager.isActive() && view != null) {
                final IBinder windowToken = view.getWindowToken();
                if (windowToken != null) {
                    inputMethodManager.hideSoftInputFromWindow(windowToken, 0);
                }
            }
        }
    }

    /**
     * Sets an {@code AdapterView.OnItemSelectedListener} for {@code spinner}.
     * <p/>
     * <p>Under some circumstances, {@link android.widget.Spinner} can invoke
     * {@code AdapterView.OnItemSelectedListener#onItemSelected}
     * when attaching the {@code Adapter} to it.  This method
     * delays setting the listener so that it is attached on
     * the Looper when all views are initialized.</p>
     */
    public static void setSpinnerOnItemSelectedListener(final Spinner spinner, final AdapterView.OnItemSelectedListener listener) {
        // The listener is attached on a later pass of the message loop. Selection events raised
        // before then are not delivered to it.
        spinner.post(new Runnable() {
            @Override
                public void run() {
                spinner.setOnItemSelectedListener(listener);
            }
        });
    }

    /**
     * Used to set the Spinner selection with a listener or not.
     * To set with a listener, use xml "android:entries=" to set the Items first.
     */
    public static void setSpinnerSelection(final Spinner spinner, final int position) {
        setSpinnerSelection(spinner, position, false);
    }

    public static void setSpinnerSelection(final Spinner spinner, final int position, final boolean animate) {
        // The listener is detached so that this programmatic selection does not call it. The
        // finally block re-attaches it even if setSelection throws.
        final AdapterView.OnItemSelectedListener listener = spinner.getOnItemSelectedListener();
        if (listener == null) {
            spinner.setSelection(position, animate);
        } else {
            // temporarily detach the listener before updating the state
            spinner.setOnItemSelectedListener(null);
            try {
                spinner.setSelection(position, animate);
            } finally {
                // now attach back the listener
                setSpinnerOnItemSelectedListener(spinner, listener);
            }
        }
    }

    /**
     * Create a transparent state list background.
     *
     * @param resources The resources that have the color definitions.
     * @param stateSets They's not application's resource id. They're define in android.R.attr.
     * For example: android.R.attr.satatePressed or android.R.attr.selected. Here is the short of the sheet.
     * state_window_focused, state_enabled, state_checked, state_focused, state_selected, state_active,
     * state_single, state_first, state_middle, state_last, state_pressed, state_acceleratedN,
     * state_long_pressable, state_minus, state_plus, state_expand, state_hovered
     * @param colors A list colors that match the stateSets.
     * @return The state list drawable, transparent in the default state.
     */
    public static Drawable getTransparentBackgroundDrawable(final Resources resources, final int[] stateSets, final int[] colors) {
        // States are matched in insertion order and the empty set matches everything, so the
        // transparent default must be added after all other states. If the lengths differ, only
        // the transparent default is present.
        final StateListDrawable background = new StateListDrawable();

        if (stateSets.length == colors.length) {
            for (int i = 0; i < stateSets.length; i++) {
                // colors holds colour resource ids, not colour values.
                background.addState(new int[] {stateSets[i]}, new ColorDrawable(resources.getColor(colors[i])));
            }
        } else {
            LFLog.assertFail("LUViewUtils", "states and colors must have equal element count");
        }
        // Put transparent as default color.
        background.addState(new int[0], new ColorDrawable(0));
        return background;
    }

    /**
     * Create a state list background.
     *
     * @param stateSets They're not application's resource id. They're define in android.R.attr.
     * For example: android.R.attr.satatePressed or android.R.attr.selected. Here is the short of the sheet.
     * state_window_focused, state_enabled, state_checked, state_focused, state_selected, state_active,
     * state_single, state_first, state_middle, state_last, state_pressed, state_acceleratedN,
     * state_long_pressable, state_minus, state_plus, state_expand, state_hovered
     * @param drawables A list of drawables that match the state set.
     * @return The drawable that is a list of drawables associated with the state set.
     */
    public static StateListDrawable getStateListBackgroundDrawable(final int[][] stateSets, final Drawable[] drawables) {
        final StateListDrawable background = new StateListDrawable();

        // Entries keep array order, and the first matching entry wins. If the lengths differ, the
        // result has no states at all.
        if (stateSets.length == drawables.length) {
            for (int i = 0; i < stateSets.length; i++) {
                final int[] stateSet = stateSets[i];
                background.addState(stateSet, drawables[i]);
            }
        } else {
            LFLog.assertFail("LUViewUtils", "stateSets and drawables must have equal element count");
        }
        return background;
    }

    /**
     * Retrieve a dimension from attributes if not found get from resource.
     * This function is useful when migrating a View to reference styled attribute.
     *
     * @param attributes The attributes returned by  #obtainStyledAttributes
     * @param resources The resources to get the dimensional value.
     * @param id The id of the attribute that defines dimension.
     * @param defValueResource The id of the default dimensional value.
     * @return The dimension.
     */
    public static int getDimensionPixelSize(final TypedArray attributes, final Resources resources, final int id, final int defValueResource) {
        // -1 is the "not found" sentinel, so an attribute explicitly set to -1px also falls back
        // to the resource.
        int size = attributes.getDimensionPixelSize(id, -1);
        // -1 means the attribute targeted is not found, and we want to fallback on the default value in that case
        if (size == -1) {
            size = resources.getDimensionPixelSize(defValueResource);
        }
        return size;
    }

    /**
     * Retrieve a drawable from attributes if not found get from resource.
     * This function is useful when migrating a View to reference styled attribute.
     *
     * @param attributes The attributes returned by  #obtainStyledAttributes
     * @param resources The resources to get drawable.
     * @param id The id of the attribute that defines the drawable in the style.
     * @param defaultResId The id of the default drawable.
     * @return The drawable.
     */
    public static Drawable getDrawable(final TypedArray attributes, final Resources resources, final int id, final int defaultResId) {
        // A missing attribute yields null, which triggers the resource fallback.
        Drawable result = attributes.getDrawable(id);

        if (result == null) {
            result = resources.getDrawable(defaultResId);
        }
        return result;
    }

    /**
     * Get a TypedArray of attributes. The first value might be a theme reference.
     *
     * @param context The context's such as {@link android.app.Activity}.
     * @param attributes The styleable attributes. The first value might be a theme reference
     * return An array of values of typedArray.
     */
    public static TypedArray getStyledAttributes(final Context context, final int... attributes) {
        final TypedValue outValue = new TypedValue();
        // attributes must not be empty. Its first entry is resolved through the theme, and the
        // result is used as the style resource for all entries, including that first one.
        context.getTheme().resolveAttribute(attributes[0], outValue, true);
        return context.obtainStyledAttributes(outValue.data, attributes);
    }

    /**
     * Creates new drawable from another {@link Drawable}. The state is the same but it
     * isn't a copy.
     *
     * @param createFrom The {@link Drawable} instance from which to create another {@link Drawable} instance.
     * @return The newly created {@link Drawable} instance.
     */
    public static Drawable createNewDrawable(final Drawable createFrom) {
        final Drawable result;

        if (createFrom != null) {
            final Drawable.ConstantState constantState = createFrom.getConstantState();
            // A new instance shares the constant state but has its own bounds and state. A null
            // source returns null.
            result = constantState != null ? constantState.newDrawable() : createFrom;
        } else {
            result = null;
        }

        return result;
    }

    /**
     * Scrolls the list view to the specified position.
     *
     * @param listView The list view.
     * @param position The position.
     * @param animate When true, uses smooth scroll on API 11 and above. For API 10 and below,
     * simply scrolls to rows that are currently not visible on screen.
     */
    public static void scrollToRowAtIndex(final ListView listView, final int position, final boolean animate) {
        if (animate) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                // Scrolls so the row lands at the top, with no offset.
                listView.smoothScrollToPositionFromTop(position, 0);
            } else {
                final int firstVisibleIndex = listView.getFirstVisiblePosition();
                final int lastVisibleIndex = listView.getLastVisiblePosition();
                // A target above the visible rows is scrolled to directly.
                if (position < firstVisibleIndex) {
                    listView.smoothScrollToPosition(position, position);
                } else {
                    // Example: visible rows 10 to 19 and position 30 give a target of 30 + 19 - 10
                    // - 1 = 38, bounded by 30. Row 30 therefore ends up near the top rather than
                    // at the bottom.
                    listView.smoothScrollToPosition(position + lastVisibleIndex - firstVisibleIndex - 1, position);
                }
            }
        } else {
            // Without animation the list jumps straight to the row and aligns it to the top.
            listView.setSelectionFromTop(position, 0);
        }
    }

    /**
     * Gets the height of the {@link android.app.Activity Activity}'s status bar.
     *
     * @param fragment The fragment used to retrieve the status bar height.
     * @return The height of the {@link android.app.Activity Activity}'s status bar.
     */
    public static int getSystemStatusBarHeight(final Fragment fragment) {
        final int result;
        if (fragment == null) {
            // Fixed fallback height when there is no fragment to measure from.
            result = 50;
        } else {
            final FragmentActivity activity = fragment.getActivity();
            if (activity == null) {
                result = getDefaultStatusBarHeight(fragment.getResources());
            } else {
                final Window window = activity.getWindow();
                if (window == null) {
                    result = getDefaultStatusBarHeight(fragment.getResources());
                } else {
                    final View decorView = window.getDecorView();
                    if (decorView == null) {
                        result = getDefaultStatusBarHeight(fragment.getResources());
                    } else {
                        final Rect statusBarRect = new Rect();
                        decorView.getWindowVisibleDisplayFrame(statusBarRect);
                        // The top of the window's visible frame is used as the status bar height,
                        // so the result depends on the window's current layout.
                        result = statusBarRect.top;
                    }
                }
            }
        }

        return result;
    }

    private static int getDefaultStatusBarHeight(final Resources resources) {
        // Approximate the status bar height as 25dp.
        final DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        // Truncated toward zero: at density 1.5 this gives 37, and at density 2.0 it gives 50.
        return (int)(25 * displayMetrics.density);
    }

}
