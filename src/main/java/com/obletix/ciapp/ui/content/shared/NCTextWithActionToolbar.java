package com.obletix.ciapp.ui.content.shared;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obletix.ciapp.R;
import com.obletix.mobile.ui.util.LUViewUtils;

/**
 * A horizontal toolbar showing a label together with a primary and a secondary action button.
 */
public class NCTextWithActionToolbar extends LinearLayout {

    private TypedArray mAttributes;

    private OnActionClickListener mActionClickListener;
    private NCTextWithActionToolbarListener mListener;

    private TextView mLabelTextView;
    private Button mPrimaryActionButton;
    private Button mSecondaryActionButton;

    private boolean mEnablePrimaryAction;
    private boolean mEnableSecondaryAction;

    private String mPrimaryActionText;
    private String mSecondaryActionText;

    /* *****************************************************************
     * Constructors & Utility Initializers
     * *****************************************************************/

    /**
     * Default constructor
     *
     * @param context : context
     */
    public NCTextWithActionToolbar(final Context context) {
        super(context);

        initialize(context, null, R.attr.ncTextWithActionToolbarStyle);
    }

    /**
     * Constructor with attributes.
     *
     * @param context : context
     * @param attrs   : a specified set of attributes
     */
    public NCTextWithActionToolbar(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        initialize(context, attrs, R.attr.ncTextWithActionToolbarStyle);
    }

    /**
     * Constructor with attributes defStyle.
     *
     * @param context  : context
     * @param attrs    : a specified set of attributes
     * @param defStyle : a default style to apply to this view. If 0, no style will be applied.
     */
    public NCTextWithActionToolbar(final Context context, final AttributeSet attrs,
                                   final int defStyle) {
        super(context, attrs, defStyle);

        initialize(context, attrs, defStyle);
    }

    /**
     * Utility initializing method.
     *
     * @param context  : context
     * @param attrs    : a specified set of attributes
     * @param defStyle : a default style to apply to this view. If 0, no style will be applied.
     */
    private void initialize(final Context context, final AttributeSet attrs, final int defStyle) {

        // Children are laid out in a row: label, then the action buttons, in the order the layout
        // declares them.
        setOrientation(HORIZONTAL);

        // The typed array is kept in a field because it is read in initializeViews(), from
        // onFinishInflate() or, for a toolbar built in code, at the end of this method.
        mAttributes = context.obtainStyledAttributes(attrs,
                R.styleable.NCTextWithActionToolbar, defStyle, 0);

        final LayoutInflater inflater
                = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The flag is true only for the length of this inflate call, so onFinishInflate() skips
        // binding while the toolbar's own children are being inflated into it.
        mInflatingLayout = true;
        try {
            inflater.inflate(R.layout.nc_text_with_action_toolbar, this);
        } finally {
            mInflatingLayout = false;
        }

        // Without XML attributes the toolbar was built in code and onFinishInflate() will not run.
        if (attrs == null) {
            bindViews();
            initializeViews();
        }
    }

    /**
     * Child views of an inflated toolbar are bound and styled here. Every setter and getter that
     * touches the label or buttons needs this to have run, or it hits null fields.
     */
    @Override
    protected void onFinishInflate() {

        super.onFinishInflate();

        if (!mInflatingLayout) {
            // Bind views
            bindViews();

            // Initialize view properties
            initializeViews();
        }
    }

    protected void bindViews() {

        mLabelTextView = (TextView) findViewById(R.id.label);
        mPrimaryActionButton = (Button) findViewById(R.id.button_primary);
        mSecondaryActionButton = (Button) findViewById(R.id.button_secondary);

        // One listener instance serves both buttons and tells them apart by view identity in
        // onClick().
        mActionClickListener = new OnActionClickListener();

        mPrimaryActionButton.setOnClickListener(mActionClickListener);
        mSecondaryActionButton.setOnClickListener(mActionClickListener);

        // An id set in XML or by setId() is kept; only a toolbar with no id gets the default one.
        if (getId() == View.NO_ID) {
            setId(R.id.text_with_action_toolbar);
        }
    }

    /**
     * True only while initialize() is inflating the internal layout.
     */
    private boolean mInflatingLayout;

    private void initializeViews() {

        final Context context = getContext();
        final Resources resources = context.getResources();
        // The background attribute is read as a drawable. When it is absent, the view keeps whatever
        // background it already has.
        final Drawable background
                = mAttributes.getDrawable(R.styleable.NCTextWithActionToolbar_ncTextWithActionToolbarBackground);
        if (background != null) {
            LUViewUtils.setBackground(this, background);
        }

        ColorStateList tintColorStateList
                = mAttributes.getColorStateList(R.styleable.NCTextWithActionToolbar_ncTextWithActionToolbarLabelTextColor);
        // When the style gives no label color list, a single-color list is built from the
        // default label color resource.
        if (tintColorStateList == null) {

            final int tintColor = resources.getColor(R.color.nc_text_with_action_toolbar_label_text_color);
            tintColorStateList = ColorStateList.valueOf(tintColor);
        }

        setLabelTextColor(tintColorStateList);

        final int textSize = LUViewUtils.getDimensionPixelSize(mAttributes, resources,
                R.styleable.NCTextWithActionToolbar_ncTextWithActionToolbarLabelTextSize,
                R.dimen.nc_text_with_action_toolbar_label_text_size);
        // The size is already in pixels, so it is passed with COMPLEX_UNIT_PX to avoid a second
        // scaling. For example, 16sp at density 2.0 gives 32px; passing 32 through
        // setLabelTextSize(float) would render as 32sp, or 64px.
        setLabelTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

        mAttributes.recycle();
        mAttributes = null;
    }

    /* *****************************************************************
     * Properties
     * *****************************************************************/

    /**
     * @return the label text.
     */
    public String getLabel() {
        return mLabelTextView.getText().toString();
    }

    /**
     * Sets a new label text for the toolbar.
     *
     * @param text : a label text.
     */
    public void setLabel(final String text) {
        mLabelTextView.setText(text);
    }

    /**
     * @return the current label text color.
     */
    public int getLabelCurrentTextColor() {
        return mLabelTextView.getCurrentTextColor();
    }

    /**
     * @return the label text colors.
     */
    public ColorStateList getLabelTextColors() {
        return mLabelTextView.getTextColors();
    }

    /**
     * Sets a new text color for the label text.
     *
     * @param textColor : text color
     */
    public void setLabelTextColor(final int textColor) {
        mLabelTextView.setTextColor(textColor);
    }

    /**
     * Sets a new text color for the label text.
     *
     * @param textColor : text color
     */
    public void setLabelTextColor(final ColorStateList textColor) {
        mLabelTextView.setTextColor(textColor);
    }

    /**
     * Sets a new text color for the primary action text.
     *
     * @param textColor : text color
     */
    public void setPrimaryActionTextColor(final int textColor) {
        mPrimaryActionButton.setTextColor(textColor);
    }

    /**
     * Sets a new text color for the secondary action text.
     *
     * @param textColor : text color
     */
    public void setSecondaryActionTextColor(final int textColor) {
        mSecondaryActionButton.setTextColor(textColor);
    }

    /**
     * @return the label text size in pixels.
     */
    public float getLabelTextSize() {
        return mLabelTextView.getTextSize();
    }

    /**
     * Sets a new text size for the label text.
     *
     * @param textSize : text size
     */
    public void setLabelTextSize(final float textSize) {
        // TextView reads a bare float size as scaled pixels (sp). Use the two-argument overload
        // for pixels.
        mLabelTextView.setTextSize(textSize);
    }

    /**
     * Sets a new text size for the label text.
     *
     * @param textSize : text size
     */
    public void setLabelTextSize(final int unit, final float textSize) {
        mLabelTextView.setTextSize(unit, textSize);
    }

    /**
     * @return the label gravity.
     */
    public int getLabelGravity() {
        return mLabelTextView.getGravity();
    }

    /**
     * Sets a new gravity for the label.
     *
     * @param gravity : label gravity
     */
    public void setLabelGravity(final int gravity) {
        mLabelTextView.setGravity(gravity);
    }

    /**
     * @return TRUE if the primary action is enabled, otherwise FALSE.
     */
    public boolean isEnablePrimaryAction() {
        return mEnablePrimaryAction;
    }

    /**
     * Sets whether or not to enable the primary action.
     *
     * @param enablePrimaryAction : whether or not to enable the primary action.
     */
    public void setEnablePrimaryAction(final boolean enablePrimaryAction) {
        // The flag starts false whatever visibility the layout gives the button. It only matches
        // the button once this setter has been called.
        mEnablePrimaryAction = enablePrimaryAction;

        setVisibleOrGone(mEnablePrimaryAction, mPrimaryActionButton);
    }

    /**
     * @return the primary action text.
     */
    public String getPrimaryActionText() {
        return mPrimaryActionText;
    }

    /**
     * Sets a new primary action text.
     *
     * @param primaryActionText : primary action text.
     */
    public void setPrimaryActionText(final String primaryActionText) {
        // The getter returns this stored value, not the button's text. It stays null until this is
        // called, even if the layout sets text on the button.
        mPrimaryActionText = primaryActionText;

        mPrimaryActionButton.setText(mPrimaryActionText);
    }

    /**
     * @return TRUE if the secondary action is enabled, otherwise FALSE.
     */
    public boolean isEnableSecondaryAction() {
        return mEnableSecondaryAction;
    }

    /**
     * Sets whether or not to enable the secondary action.
     *
     * @param enableSecondaryAction : whether or not to enable the secondary action.
     */
    public void setEnableSecondaryAction(final boolean enableSecondaryAction) {
        mEnableSecondaryAction = enableSecondaryAction;

        setVisibleOrGone(mEnableSecondaryAction, mSecondaryActionButton);
    }

    /**
     * @return the secondary action text.
     */
    public String getSecondaryActionText() {
        return mSecondaryActionText;
    }

    /**
     * Sets a new secondary action text.
     *
     * @param secondaryActionText : secondary action text.
     */
    public void setSecondaryActionText(final String secondaryActionText) {
        mSecondaryActionText = secondaryActionText;

        mSecondaryActionButton.setText(mSecondaryActionText);
    }

    /**
     * @return the listener to receive notifications from the toolbar.
     */
    public NCTextWithActionToolbarListener getListener() {
        return mListener;
    }

    /**
     * Sets the listener to receive notifications from the toolbar.
     *
     * @param listener : listener to receive notifications from the toolbar.
     */
    public void setListener(final NCTextWithActionToolbarListener listener) {
        mListener = listener;
    }

    /* *****************************************************************
     * Action Button Click Handler
     * *****************************************************************/

    /**
     * Action click listener used for primary and secondary action buttons.
     */
    protected class OnActionClickListener implements View.OnClickListener {

        @Override
        public void onClick(final View v) {

            // The listener is read at click time, so a later setListener() takes effect on the
            // next click. With no listener, clicks are ignored.
            final NCTextWithActionToolbarListener listener = getListener();
            if (listener != null) {
                // Reference comparison against the bound buttons; clicks from any other view are
                // dropped.
                if (v == mPrimaryActionButton) {

                    listener.onPrimaryActionClick(NCTextWithActionToolbar.this);
                } else if (v == mSecondaryActionButton) {

                    listener.onSecondaryActionClick(NCTextWithActionToolbar.this);
                }
            }
        }
    }

    /* *****************************************************************
     * Interfaces
     * *****************************************************************/

    /**
     * Listener for receiving notifications from the toolbar.
     */
    public interface NCTextWithActionToolbarListener {

        /**
         * Called when the primary action is clicked.
         *
         * @param toolbar : the toolbar at which the action was clicked.
         */
        void onPrimaryActionClick(NCTextWithActionToolbar toolbar);

        /**
         * Called when the secondary action is clicked.
         *
         * @param toolbar : the toolbar at which the action was clicked.
         */
        void onSecondaryActionClick(NCTextWithActionToolbar toolbar);
    }

    /* *****************************************************************
     * Utility Methods
     * *****************************************************************/

    /**
     * Sets the visibility of a view to visible or gone.
     *
     * @param visible : whether or not the view is visible.
     * @param view    : the view to set the visibility for.
     */
    protected void setVisibleOrGone(final boolean visible, final View view) {

        // GONE rather than INVISIBLE, so a disabled action takes no room in the row and the label
        // can use the space.
        if (visible) {
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);
        }
    }
}
