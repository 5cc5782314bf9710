/*
 * Table cell that shows the superclass's stored fields in views that a subclass assigns through
 * setters. Each overridden setter stores the value through the superclass, then copies it into its
 * view if that view is present. setPrimaryImageURL uses the image cache's bitmap when it is
 * already there; otherwise it registers a listener with the shared event manager for the cache's
 * image-ready event and fills the image view when the matching URL arrives. The activation buttons
 * forward clicks to the cell's Listener. onRecycleView unregisters any pending image listener
 * before blanking every field, so a reused cell does not keep waiting for its previous row's
 * image.
 */
package com.obletix.mobile.ui.templates.table;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obletix.mobile.foundation.LFLog;
import com.obletix.mobile.manager.LMManagerFactory;
import com.obletix.mobile.manager.event.LMEventManager;
import com.obletix.mobile.manager.imagecache.LMImageCacheManager;
import com.obletix.mobile.ui.util.LUViewUtils;

import java.util.Map;

public abstract class LUStaticTableCellTemplate extends LUTableCellTemplate {

private ImageView mPrimaryImageView;
private TextView mPrimaryTextView;
private TextView mSecondaryTextView;
private TextView mDetailDescriptionTextView;
private TextView mAttributeTextView;
/**
 * Typed as View because its content is applied as a background through LUViewUtils.setBackground,
 * so any view can serve.
 */
private View mBackgroundImageView;
/**
 * An ImageView, unlike the primary background view, because its content is set with
 * setImageDrawable.
 */
private ImageView mSecondaryBackgroundImageView;

/**
 * Shows the primary activation image as its background, not as image content; assigning it also
 * installs the click listener that reports activation.
 */
private View mPrimaryActivationButton;
private View mSecondaryActivationButton;

/**
 * Listener registered for the image-ready event after a cache miss; it is unregistered and cleared
 * when a new URL is set or the cell is recycled. A listener that has handled its image unregisters
 * itself but stays referenced here.
 */
private LUStaticTableCellTemplate.PrimaryImageLoadedListener mImageLoadListener;


	// ================================================================================================
	// ================================================================================================
	// Constructors
	// ================================================================================================
	// ================================================================================================

    public LUStaticTableCellTemplate(Context context) {
        super(context);
    }


    public LUStaticTableCellTemplate(Context context, AttributeSet attrSet) {
        super(context, attrSet);
    }


    public LUStaticTableCellTemplate(Context context, AttributeSet attrSet, int defStyle) {
        super(context, attrSet, defStyle);
    }


	// ================================================================================================
	// ================================================================================================
	// Public Methods
	// ================================================================================================
	// ================================================================================================
	
	@Override
	public void onRecycleView() {
		super.onRecycleView();
	
		// Unregistering before the fields are cleared stops the old row's pending load from
		// reaching this reused view.
		if (mImageLoadListener != null) {
			LMEventManager eventManager = getEventManager();
			eventManager.unregister("LMImageCacheManagerImageReady",
					mImageLoadListener);
			mImageLoadListener = null;
		}

		// These overridden setters clear both the stored values and the displayed content. The URL
		// and the secondary activation image are not passed through setters here; the superclass
		// onRecycleView nulls those fields directly.
		setPrimaryImage(null);
		setPrimaryText(null);
		setSecondaryText(null);
		setDetailDescription(null);
		setAttributeText(null);
		setBackgroundImage(null);
        setSecondaryBackgroundImage(null);
		setPrimaryActivationImage(null);
	}
	
	
    /**
     * This cell type reports itself as not shown and ignores both setShownState overloads, so
     * shown-state changes have no visible effect here.
     */
    @Override
    public boolean getShownState() {
        return false;
    }


    @Override
    public void setShownState(boolean shownState, boolean animated) {

    }


    @Override
    public void setShownState(boolean shownState, boolean animated, long delayMs) {

    }

	public View getPrimaryActivationButton() {
		return mPrimaryActivationButton;
	}


	/**
	 * Passing the same view again does nothing, which prevents duplicate listeners. The old
	 * button's click listener is removed before the swap so it stops reporting to this cell; null
	 * detaches the button without installing a new listener.
	 */
	public void setPrimaryActivationButton(View primaryActivationButton) {
		if (primaryActivationButton != mPrimaryActivationButton) {
			if (mPrimaryActivationButton != null) {
				mPrimaryActivationButton.setOnClickListener(null);
			}

			mPrimaryActivationButton = primaryActivationButton;

			if (mPrimaryActivationButton != null) {
				mPrimaryActivationButton.setOnClickListener(new PrimaryActivationButtonClickListener());
			}
		}
	}


	public View getSecondaryActivationButton() {
		return mSecondaryActivationButton;
	}


	/**
	 * Mirrors setPrimaryActivationButton, except that clicks call onSecondaryActivation.
	 */
	public void setSecondaryActivationButton(View secondaryActivationButton) {
		if (secondaryActivationButton != mSecondaryActivationButton) {
			if (mSecondaryActivationButton != null) {
				mSecondaryActivationButton.setOnClickListener(null);
			}

			mSecondaryActivationButton = secondaryActivationButton;

			if (mSecondaryActivationButton != null) {
				mSecondaryActivationButton.setOnClickListener(new SecondaryActivationButtonClickListener());
			}
		}
	}


	public ImageView getPrimaryImageView() {
		return mPrimaryImageView;
	}


	/**
	 * Only stores the reference; the current image or URL is not reapplied to the new view.
	 */
	public void setPrimaryImageView(ImageView primaryImageView) {
		mPrimaryImageView = primaryImageView;
	}


	public TextView getPrimaryTextView() {
		return mPrimaryTextView;
	}


	public void setPrimaryTextView(TextView primaryTextView) {
		mPrimaryTextView = primaryTextView;
	}


	public TextView getSecondaryTextView() {
		return mSecondaryTextView;
	}


	public void setSecondaryTextView(TextView secondaryTextView) {
		mSecondaryTextView = secondaryTextView;
	}


	public TextView getDetailDescriptionTextView() {
		return mDetailDescriptionTextView;
	}


	public void setDetailDescriptionTextView(TextView detailDescriptionTextView) {
		mDetailDescriptionTextView = detailDescriptionTextView;
	}


	public TextView getAttributeTextView() {
		return mAttributeTextView;
	}


	public void setAttributeTextView(TextView attributeTextView) {
		mAttributeTextView = attributeTextView;
	}


	public View getBackgroundImageView() {
		return mBackgroundImageView;
	}


	public void setBackgroundImageView(View backgroundImageView) {
		mBackgroundImageView = backgroundImageView;
	}


	public ImageView getSecondaryBackgroundImageView() {
		return mSecondaryBackgroundImageView;
	}


	public void setSecondaryBackgroundImageView(ImageView secondaryBackgroundImageView) {
		mSecondaryBackgroundImageView = secondaryBackgroundImageView;
	}


	@Override
	public void setPrimaryImageURL(String primaryImageURL) {
		// The URL is stored in the superclass first, so getPrimaryImageURL already returns it when
		// a loaded-image event is compared against it.
		super.setPrimaryImageURL(primaryImageURL);

		// Without an image view the URL is stored but nothing is loaded and no listener is
		// registered.
		if (mPrimaryImageView == null) {
			LFLog.assertFail("LUFramework", "Primary ImageView must be set before setting the URL.");
		} else {
			LMEventManager eventManager = getEventManager();

			// cancel the previous listener
			if (mImageLoadListener != null) {
				// Leaves at most one registration for this cell; without this step, repeated calls
				// would pile up listeners in the event manager.
				eventManager.unregister("LMImageCacheManagerImageReady", mImageLoadListener);
				mImageLoadListener = null;
			}

			if (primaryImageURL != null) {
				LMImageCacheManager imageCacheManager = getImageCacheManager();
				// A null result is treated as not yet loaded and selects the waiting path below.
				Bitmap bitmap = imageCacheManager.loadDynamicCacheImage(primaryImageURL);
				if (bitmap != null) {
					// use the image right away since it's already in cache
					mPrimaryImageView.setImageBitmap(bitmap);
				} else {
					// wait for the image cache to report the image as ready
					mImageLoadListener = new PrimaryImageLoadedListener();
					// The listener hears every image-ready event and acts only on one whose URL
					// matches this cell's current URL.
					eventManager.register("LMImageCacheManagerImageReady", mImageLoadListener);
				}
			} else {
				// set to null to separate image references between recycled cells,
				// i.e. not use the same image reference as the previous cell
				mPrimaryImageView.setImageBitmap(null);
			}
		}
	}


	@Override
	public void setPrimaryImage(Drawable primaryImage) {
		super.setPrimaryImage(primaryImage);
	
		// Unlike setPrimaryImageURL, a missing view is skipped here without any report, as it is
		// in the other text and image setters below.
		if (mPrimaryImageView != null) {
			mPrimaryImageView.setImageDrawable(primaryImage);
		}
	}
	
	
	@Override
	public void setPrimaryText(String primaryText) {
		super.setPrimaryText(primaryText);
		
		if (mPrimaryTextView != null) {
			mPrimaryTextView.setText(primaryText);
		}
	}
	
	
	@Override
	public void setSecondaryText(String secondaryText) {
		super.setSecondaryText(secondaryText);
		
		if (mSecondaryTextView != null) {
			mSecondaryTextView.setText(secondaryText);
		}
	}
	
	
	@Override
	public void setDetailDescription(String detailDescription) {
		super.setDetailDescription(detailDescription);
	
		if (mDetailDescriptionTextView != null) {
			mDetailDescriptionTextView.setText(detailDescription);
		}
	}
	
	
	@Override
	public void setAttributeText(String attributeText) {
		super.setAttributeText(attributeText);
	
		if (mAttributeTextView != null) {
			mAttributeTextView.setText(attributeText);
		}
	}
	
	
	@Override
	public void setBackgroundImage(Drawable backgroundImage) {
		super.setBackgroundImage(backgroundImage);
	
		if (mBackgroundImageView != null) {
			LUViewUtils.setBackground(mBackgroundImageView, backgroundImage);
		}
	}


    @Override
    public void setSecondaryBackgroundImage(Drawable secondaryBackgroundImage) {
        super.setSecondaryBackgroundImage(secondaryBackgroundImage);

        if (mSecondaryBackgroundImageView != null) {
            mSecondaryBackgroundImageView.setImageDrawable(secondaryBackgroundImage);
        }
    }

	
	@Override
	public void setPrimaryActivationImage(Drawable drawable) {
		super.setPrimaryActivationImage(drawable);
	
		if (mPrimaryActivationButton != null) {
			// The activation image becomes the button's background, so the button may be any View.
			LUViewUtils.setBackground(mPrimaryActivationButton, drawable);
		}
	}

	
	// ================================================================================================
	// ================================================================================================
	// Protected & Private Methods
	// ================================================================================================
	// ================================================================================================

	protected LMImageCacheManager getImageCacheManager() {
		// Looked up through the shared LMManagerFactory instance on each call; because the method
		// is protected, a subclass may override it to supply a different manager.
		return LMManagerFactory.getInstance().getImageCacheManager();
	}


	protected LMEventManager getEventManager() {
		return LMManagerFactory.getInstance().getEventManager();
	}


	// ================================================================================================
	// ================================================================================================
	// Inner Classes
	// ================================================================================================
	// ================================================================================================

	private class SecondaryActivationButtonClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// A listener must be set before the button is clicked, because the result is used
			// without a null check.
			LUStaticTableCellTemplate.Listener listener = getListener();
			listener.onSecondaryActivation(LUStaticTableCellTemplate.this);
		}

	}


	private class PrimaryActivationButtonClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Same precondition as the secondary button: getListener must return a non-null
			// listener by the time of the click.
			LUStaticTableCellTemplate.Listener listener = getListener();
			listener.onPrimaryActivation(LUStaticTableCellTemplate.this);
		}

	}


	private class PrimaryImageLoadedListener implements LMEventManager.LMEventListener {

		@Override
		public void onEvent(String eventType, Map<String, Object> event) {
			// The event map carries the URL under this key and the bitmap under the image-object
			// key. TextUtils.equals accepts null, so after a recycle or a null URL has cleared the
			// stored URL, no pending event matches.
			String url = (String) event.get("LMImageCacheManagerImageURL");
			if (TextUtils.equals(url, getPrimaryImageURL())) {
				Bitmap bitmap = (Bitmap) event.get("LMImageCacheManagerImageObject");
				// Because the listener unregisters itself after the first match, later events for
				// the same URL do not set the image again.
				mPrimaryImageView.setImageBitmap(bitmap);

				LMEventManager eventManager = getEventManager();
				eventManager.unregister("LMImageCacheManagerImageReady", this);
			}
		}

	}

}
