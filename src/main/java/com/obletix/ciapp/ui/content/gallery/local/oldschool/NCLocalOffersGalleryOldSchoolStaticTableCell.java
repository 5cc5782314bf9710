package com.obletix.ciapp.ui.content.gallery.local.oldschool;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obletix.ciapp.R;
import com.obletix.mobile.ui.templates.table.LUStaticTableCellTemplate;
import com.obletix.mobile.ui.templates.table.LUTableCellTemplate;

/**
 * Static / header (non-offer) table cell.
 *
 */
public class NCLocalOffersGalleryOldSchoolStaticTableCell extends LUStaticTableCellTemplate {

    /**
     * TextView that displays the pod's callout action label.
     */
    private TextView mActionText;

    /**
     * Constructor.
     *
     * @param context - the context
     */
    public NCLocalOffersGalleryOldSchoolStaticTableCell(Context context) {

        super(context);
    }

    /**
     * Constructor.
     *
     * @param context - the context
     * @param attrs - set of attributes
     */
    public NCLocalOffersGalleryOldSchoolStaticTableCell(Context context, AttributeSet attrs) {

        super(context, attrs);
    }

    /**
     * Constructor.
     *
     * @param context - the context
     * @param attrs - set of attributes
     * @param defStyle - the default style to apply to widget
     */
    public NCLocalOffersGalleryOldSchoolStaticTableCell(Context context, AttributeSet attrs, int defStyle) {

        super(context, attrs, defStyle);
    }

    /**
     * Gets the layout resource ID.
     *
     * @return - the resource ID
     */
    public static int getLayoutResource() {

        return R.layout.nc_local_offers_gallery_oldschool_static_table_cell;
    }

    /**
     * Called after Android inflates the layout resource.
     * {@inheritDoc}
     */
    @Override
    protected void onFinishInflate() {

        // Child views exist only after inflation finishes, so the views are bound here rather than
        // in a constructor.
        super.onFinishInflate();

        bindViews();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setUIState(LUTableCellTemplate.UIState uiState) {

        super.setUIState(uiState);

        // Every UI state uses the inactive color, so this cell never shows a state change in its
        // action area.
        int podActionBackgroundColorResId = R.color.nc_showandsave_offers_gallery_pod_action_color_inactive;

        // Apply the color to the pod action background.
        View podActionBackgroundView = findViewById(R.id.pod_action_background);
        podActionBackgroundView.setBackgroundColor(getResources().getColor(podActionBackgroundColorResId));

        // The action label is the same for every UI state.
        mActionText.setText(R.string.nc_showandsave_offers_gallery_oldschool_action_view_coupon);
    }

    /**
     * Binds the views in the layout resource to member variables.
     */
    private void bindViews() {

        // These setters give the base template the views it works with; the ids must exist in the
        // layout returned by getLayoutResource.
        setPrimaryImageView((ImageView) findViewById(R.id.pod_primary_image));
        setPrimaryActivationButton(findViewById(R.id.offer_type));
        setPrimaryTextView((TextView) findViewById(R.id.pod_title));
        setSecondaryTextView((TextView) findViewById(R.id.pod_subtitle));

        mActionText = (TextView) findViewById(R.id.pod_action_label);
    }
}
