package com.obletix.ciapp.ui.content.home.featured.podstyle;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.obletix.ciapp.R;
import com.obletix.mobile.ui.templates.table.LUTableCellTemplate;

/**
 * NCHomeFeaturedGalleryPodStylePromoCell implements an extension of {@link LUTableCellTemplate} that displays
 * a promoted label and a promoted activation button in the Featured Gallery.
 */
public class NCHomeFeaturedGalleryPodStylePromoCell extends LUTableCellTemplate{
    
    /**
     * Both views are set in setupViews and stay null if the layout lacks them. Every use checks
     * for null.
     */
    private TextView mPrimaryTextView;
    private Button mPrimaryActivationButton;

    public NCHomeFeaturedGalleryPodStylePromoCell(Context context) {
        super(context);
    }
    
    public NCHomeFeaturedGalleryPodStylePromoCell(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NCHomeFeaturedGalleryPodStylePromoCell(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    /**
     * Evaluates whether to show the details related to the instance of the NCHomeFeaturedGalleryPodStylePromoCell.
     * 
     * @return always false, this cell has no details to show.
     */
    @Override
    public boolean getShownState() {
    	// This cell never expands, so both setShownState overloads are empty.
    	return false;
    }
    
    /**
     * Toggles the details related to the instance of the NCHomeFeaturedGalleryPodStylePromoCell. Does nothing.
     * 
     * @param shownState Boolean representing whether to show or hide the details of the instance of the cell.
     * @param animate Boolean to perform state changing animation.
     */
    @Override
    public void setShownState(boolean shownState, boolean animate) {
    }
    
    /**
     * Toggles the details related to the instance of the NCHomeFeaturedGalleryPodStylePromoCell after a 
     * given delay. Does nothing.
     * 
     * @param shownState Boolean representing whether to show or hide the details of the instance of the cell.
     * @param animate Boolean to perform state changing animation.
     * @param delayMillis Long representing the time delay that controls when the toggle will happen.
     */
    @Override
    public void setShownState(boolean shownState, boolean animate, long delayMillis) {
    }
    
    /**
     * Override method from the Android lifecycle that is called for the view after it has been inflated.
     * This method shall be implemented for common view setup work and extending classes shall implement the 
     * setupViews() method to perform more specific customizations.
     */
    @Override
    protected void onFinishInflate(){
        super.onFinishInflate();
        // Runs after super, so the inflated children exist for findViewById.
        setupViews();
    }
    
    /**
     * Gets the layout resource identifier for the concrete implementation of the cell.
     * @return int layout resource identifier.
     */
    public static int getLayoutResource(){
        return R.layout.nc_home_featured_gallery_podstyle_promo_table_cell;
    }
    
    /**
     * Sets the primary text for the primary text view in the view and also passes the value 
     * to the base implementation.
     * @param primaryText String text description.
     */
    @Override
    public void setPrimaryText(String primaryText){
        // The base value is stored even when the label view is missing.
        super.setPrimaryText(primaryText);
        if(mPrimaryTextView != null){
            mPrimaryTextView.setText(primaryText);
        }
    }
    
    public String getPrimaryActivationText(){
        // Returns null when the layout has no button.
        return mPrimaryActivationButton != null ? mPrimaryActivationButton.getText().toString() : null;
    }
    
    public void setPrimaryActivationText(String primaryActivationText){
        if(mPrimaryActivationButton != null){
            mPrimaryActivationButton.setText(primaryActivationText);
        }
    }
    
    /**
     * Sets up the concrete implementation views.
     */
    protected void setupViews(){
        mPrimaryTextView = (TextView)findViewById(R.id.promotedLabel);
        mPrimaryActivationButton = (Button)findViewById(R.id.promotedButton);
        if(mPrimaryActivationButton != null){
            mPrimaryActivationButton.setOnClickListener(new PrimaryActivationButtonClickListener());
            // SRC_ATOP draws the configured color only over the opaque parts of the button's
            // background drawable, which tints the button.
            mPrimaryActivationButton.getBackground().setColorFilter(
                    getResources().getColor(R.color.nc_home_featured_gallery_promoted_button_color), PorterDuff.Mode.SRC_ATOP);
        }
    }
    
    private class PrimaryActivationButtonClickListener implements View.OnClickListener{
        @Override
        public void onClick(View v){ 
           // Reports the tap to the cell's listener as a primary activation of this cell.
           getListener().onPrimaryActivation(NCHomeFeaturedGalleryPodStylePromoCell.this);
        }
    }

}
