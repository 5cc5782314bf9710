/*
 * Contract between CrescendoPresenter and the view that shows several scans for one offer. The
 * view gets one CrescendoItemData to build itself, then count updates for each barcode,
 * submit-button state changes and a reset. CrescendoItemData is a plain holder of the offer's
 * display text, image URL and scan counts, with public fields mirrored by getters and setters.
 */
package com.velnemex.sdk.features.scanner.presenter.iview;

import android.util.SparseArray;

import com.velnemex.sdk.core.model.sharedentities.ShmIdentifier;
import com.velnemex.sdk.features.BasePresenter;

public interface ICrescendoView extends BasePresenter.IView
{
    /**
     * Mutable holder; the constructor sets the three counts to 0, so they stay non-null unless a
     * setter passes null.
     */
    class CrescendoItemData
    {
        public ShmIdentifier offerId;
        public String title;
        public String subtitle;
        public String imageUrl;

        public Integer nbScanned;
        public Integer minScan;
        /**
         * CrescendoView reads a null maxScan as having no maximum and shows a plain counter
         * instead of the step bar.
         */
        public Integer maxScan;
        /**
         * Step labels passed to the step bar; the constructor leaves this null.
         */
        public SparseArray<String> steps;

        public CrescendoItemData()
        {
            nbScanned = 0;
            minScan = 0;
            maxScan = 0;
        }

        public String getImageUrl()
        {
            return imageUrl;
        }

        public Integer getMaxScan()
        {
            return maxScan;
        }

        public Integer getMinScan()
        {
            return minScan;
        }

        public Integer getNbScanned()
        {
            return nbScanned;
        }

        public ShmIdentifier getOfferId()
        {
            return offerId;
        }

        public SparseArray<String> getSteps()
        {
            return steps;
        }

        public String getSubtitle()
        {
            return subtitle;
        }

        public String getTitle()
        {
            return title;
        }

        public void setImageUrl(String imageUrl)
        {
            this.imageUrl = imageUrl;
        }

        public void setMaxScan(Integer maxScan)
        {
            this.maxScan = maxScan;
        }

        public void setMinScan(Integer minScan)
        {
            this.minScan = minScan;
        }

        public void setNbScanned(Integer nbScanned)
        {
            this.nbScanned = nbScanned;
        }

        public void setOfferId(ShmIdentifier offerId)
        {
            this.offerId = offerId;
        }

        public void setSteps(SparseArray<String> steps)
        {
            this.steps = steps;
        }

        public void setSubtitle(String subtitle)
        {
            this.subtitle = subtitle;
        }

        public void setTitle(String title)
        {
            this.title = title;
        }
    }

    /**
     * Called with the running total of scanned barcodes after a barcode is taken.
     */
    void addBarcode(String barcode, Integer nbScanned);
    void initView(CrescendoItemData crescendoItemData);
    void resetView();
    void updateSubmitButtonState(Boolean enabled);
}
