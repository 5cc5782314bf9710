/*
 * Base for table cells. It holds a cell's display data as plain fields with getters and setters
 * that only store values: texts, a primary image or its URL, activation and background images, a
 * UI state and an opaque context object. Subclasses override the setters to also push values into
 * their views, calling these versions first so the getters stay in step. onRecycleView nulls the
 * display fields but keeps the listener, UI state and cell context. getInstance creates a cell
 * from a configuration key through LMClassUtils, passing the Context as the constructor argument.
 */
package com.obletix.mobile.ui.templates.table;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.obletix.mobile.foundation.LFLog;
import com.obletix.mobile.manager.util.LMClassUtils;

public abstract class LUTableCellTemplate extends LUTableViewItem {


	// ================================================================================================
	// ================================================================================================
	// Member Variables
	// ================================================================================================
	// ================================================================================================

	private LUTableCellTemplate.Listener mListener;

	/**
	 * Opaque object attached by a caller; this class never reads it and does not clear it on
	 * recycle.
	 */
	private Object mCellContext;
	
    private String mPrimaryText;
    private String mSecondaryText;
    private String mDetailDescription;
    private String mAttributeText;

	private String mPrimaryImageURL;
	private Drawable mPrimaryImage;
	
	private Drawable mPrimaryActivationImage;
	private Drawable mSecondaryActivationImage;
	
	private Drawable mBackgroundImage;
    private Drawable mSecondaryBackgroundImage;

	/**
	 * Starts null and is not reset by onRecycleView.
	 */
	private UIState mUIState;
	

	// ================================================================================================
	// ================================================================================================
	// Constructors
	// ================================================================================================
	// ================================================================================================

    public LUTableCellTemplate(Context context) {
        super(context);
    }


    public LUTableCellTemplate(Context context, AttributeSet attrSet) {
        super(context, attrSet);
    }


    public LUTableCellTemplate(Context context, AttributeSet attrSet, int defStyle) {
        super(context, attrSet, defStyle);
    }


	// ================================================================================================
	// ================================================================================================
	// Public Methods
	// ================================================================================================
	// ================================================================================================

	public static LUTableCellTemplate getInstance(String configKey, Context context) {
		// The cast requires the configured class to extend LUTableCellTemplate; otherwise it
		// throws ClassCastException.
		return (LUTableCellTemplate) LMClassUtils.getClassInstanceFromConfigKey(configKey,
				new LMClassUtils.ConstructorParameter(Context.class, context));
	}
	
	
    /**
     * Each subclass decides how shown state is tracked; LUStaticTableCellTemplate always returns
     * false and ignores the setters.
     */
    public abstract boolean getShownState();


    public abstract void setShownState(boolean shownState, boolean animated);
    

    public abstract void setShownState(boolean shownState, boolean animated, long delayMs);


	@Override
	public void onRecycleView() {
		// The listener, UI state and cell context are not touched here, so a reused cell keeps
		// them until they are replaced.
		mPrimaryText = null;
		mSecondaryText = null;
		mDetailDescription = null;
		mAttributeText = null;
		mPrimaryImageURL = null;
		mPrimaryImage = null;
		mPrimaryActivationImage = null;
		mSecondaryActivationImage = null;
		mBackgroundImage = null;
		mSecondaryBackgroundImage = null;
	}

	public LUTableCellTemplate.Listener getListener() {
		return mListener;
	}


	@Override
	public void setListener(LUTableViewItem.Listener listener) {
		// The cast throws ClassCastException unless the argument implements
		// LUTableCellTemplate.Listener; null is stored as null.
		mListener = (LUTableCellTemplate.Listener) listener;
	}


	public String getPrimaryText() {
		return mPrimaryText;
	}


	public void setPrimaryText(String primaryText) {
		mPrimaryText = primaryText;
	}


	public String getSecondaryText() {
		return mSecondaryText;
	}


	public void setSecondaryText(String secondaryText) {
		mSecondaryText = secondaryText;
	}


	public String getDetailDescription() {
		return mDetailDescription;
	}


	public void setDetailDescription(String detailDescription) {
		mDetailDescription = detailDescription;
	}


	public String getAttributeText() {
		return mAttributeText;
	}


	public void setAttributeText(String attributeText) {
		mAttributeText = attributeText;
	}


	public String getPrimaryImageURL() {
		return mPrimaryImageURL;
	}


	/**
	 * Only stores the URL; loading the image is left to subclasses such as
	 * LUStaticTableCellTemplate.
	 */
	public void setPrimaryImageURL(String primaryImageURL) {
		mPrimaryImageURL = primaryImageURL;
	}


	public Drawable getPrimaryImage() {
		return mPrimaryImage;
	}


	public void setPrimaryImage(Drawable primaryImage) {
		mPrimaryImage = primaryImage;
	}


	public Drawable getPrimaryActivationImage() {
		return mPrimaryActivationImage;
	}


	public void setPrimaryActivationImage(Drawable drawable) {
		mPrimaryActivationImage = drawable;
	}


	public Drawable getSecondaryActivationImage() {
		return mSecondaryActivationImage;
	}


	/**
	 * Only stored; LUStaticTableCellTemplate does not override this setter, so the image is not
	 * displayed there.
	 */
	public void setSecondaryActivationImage(Drawable drawable) {
		mSecondaryActivationImage = drawable;
	}


	public Drawable getBackgroundImage() {
		return mBackgroundImage;
	}


	public void setBackgroundImage(Drawable backgroundImage) {
		mBackgroundImage = backgroundImage;
	}


	public void setBackgroundImage(int backgroundImageResource) {
		// Resources.getDrawable throws Resources.NotFoundException for an unknown id; the drawable
		// then goes through the Drawable overload, so a subclass's override of that overload also
		// applies.
		Drawable drawable = getContext().getResources().getDrawable(backgroundImageResource);
		setBackgroundImage(drawable);
	}


    public Drawable getSecondaryBackgroundImage() {
        return mSecondaryBackgroundImage;
    }


    public void setSecondaryBackgroundImage(Drawable secondaryBackgroundImage) {
        mSecondaryBackgroundImage = secondaryBackgroundImage;
    }


    public void setSecondaryBackgroundImage(int secondaryBackgroundImageResource) {
        // Follows the same path as setBackgroundImage(int), ending in the overridable Drawable
        // overload.
        Drawable drawable = getContext().getResources().getDrawable(secondaryBackgroundImageResource);
        setSecondaryBackgroundImage(drawable);
    }

	

	public UIState getUIState() {
		return mUIState;
	}


	public void setUIState(UIState uiState) {
		// The assignment follows the check with no else branch, so it also runs for null whenever
		// assertFail returns.
		if (uiState == null) {
			LFLog.assertFail("LUFramework", "Cell UI state is null");
		}

		mUIState = uiState;
	}


    public Object getCellContext() {
        return mCellContext;
    }
    

    public void setCellContext(Object cellContext) {
        mCellContext = cellContext;
    }


	// ===================================================================================================================================
	//     Enums
	// ===================================================================================================================================
	
	public enum UIState {
		/**
		 * This class gives the values no meaning; it only stores the one set through setUIState.
		 */
		UI_STATE_0,
		UI_STATE_1,
		UI_STATE_2,
		UI_STATE_3,
		UI_STATE_4,
	}
	

	// ================================================================================================
	// ================================================================================================
	// Interfaces
	// ================================================================================================
	// ================================================================================================

	public interface Listener extends LUTableViewItem.Listener {

		/**
		 * LUStaticTableCellTemplate calls this with itself as the argument when its primary
		 * activation button is clicked.
		 */
		public void onPrimaryActivation(LUTableCellTemplate cellTemplate);


		public void onSecondaryActivation(LUTableCellTemplate cellTemplate);

	}

}
