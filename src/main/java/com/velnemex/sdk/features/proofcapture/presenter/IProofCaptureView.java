/*
 * Base contract for proof capture screens that keep a paged list of taken pictures. The presenter
 * inserts and removes list items by position, drives a page indicator, and fades the previews and
 * a previous image banner by alpha while the user scrolls. It sends toolbar and header settings as
 * whole holder objects. The view in turn exposes two measurements, display height and list size,
 * which ProofCapturePresenter reads to decide banner alpha and whether the indicator is shown.
 */
package com.velnemex.sdk.features.proofcapture.presenter;

import android.view.View;

import com.velnemex.sdk.core.model.receipt.ReceiptContour;
import com.velnemex.sdk.features.BasePresenter;

import java.util.ArrayList;

public interface IProofCaptureView extends BasePresenter.IView {

    void updatePreviousImageBanner(ProofPictureItemData itemData);

    /**
     * ProofCapturePresenter only ever passes 0.0, 0.8 or 1.0 here, chosen from the current page
     * and scroll offset.
     */
    void showPreviousImageBanner(float alpha);

    void showToolbar(ToolbarData toolbarData);

    void showHeader(HeaderData headerData);

    void removePictureInList(int position);

    void addPictureToList(ProofPictureItemData itemData, int position);

    void setOthersPreviewsViewsVisibility();

    /**
     * Receives a value from 0 to 1 taken from a seventh power of the scroll offset, or 0 once the
     * pager is past the last picture.
     */
    void setLastPreviewViewsVisibility(float alpha);

    void goToBack();

    void moveIndicatorPageViewFocus(int position);

    void showIndicatorPageView(boolean show);

    void showAbandonPopup();

    void finishWithResult(ArrayList<Long> data);

    void retakePhoto(int position);

    /**
     * Read inside the banner alpha mapping and compared with the banner height against the display
     * height times the fraction of the page still showing.
     */
    int getDisplayHeight();

    void disableScrolling();

    /**
     * Empty base type so that list items can share one type; ProofPictureItemData is the only
     * subclass here.
     */
    abstract class ItemData {
    }

    /**
     * When filled by ProofCapturePresenter, timestamp is System.currentTimeMillis() as a string
     * and contour is set only for receipt pictures. An instance with every field null is sent to
     * the banner when no pictures remain.
     */
    class ProofPictureItemData extends ItemData {
        public String path;
        public String timestamp;
        public ReceiptContour contour;

        public ReceiptContour getContour() {
            return contour;
        }

        public String getPath() {
            return path;
        }

        public String getTimestamp() {
            return timestamp;
        }

        public void setContour(ReceiptContour contour) {
            this.contour = contour;
        }

        public void setPath(String path) {
            this.path = path;
        }

        public void setTimestamp(String timestamp) {
            this.timestamp = timestamp;
        }
    }

    /**
     * Whenever submitEnabled is false, ProofCapturePresenter also sets submitListener to null, so
     * the view must accept a null listener.
     */
    class ToolbarData {
        public int submitColorRes;
        public boolean submitEnabled;
        public View.OnClickListener submitListener;

        public int getSubmitColorRes() {
            return submitColorRes;
        }

        public View.OnClickListener getSubmitListener() {
            return submitListener;
        }

        public boolean isSubmitEnabled() {
            return submitEnabled;
        }

        public void setSubmitColorRes(int submitColorRes) {
            this.submitColorRes = submitColorRes;
        }

        public void setSubmitEnabled(boolean submitEnabled) {
            this.submitEnabled = submitEnabled;
        }

        public void setSubmitListener(View.OnClickListener submitListener) {
            this.submitListener = submitListener;
        }
    }

    class HeaderData {
        public View.OnClickListener cancelListener;
        public int crossColorRes;

        public View.OnClickListener getCancelListener() {
            return cancelListener;
        }

        public int getCrossColorRes() {
            return crossColorRes;
        }

        public void setCancelListener(View.OnClickListener cancelListener) {
            this.cancelListener = cancelListener;
        }

        public void setCrossColorRes(int crossColorRes) {
            this.crossColorRes = crossColorRes;
        }
    }

    /**
     * ProofCapturePresenter compares this against 1 to decide whether the page indicator is shown.
     */
    int getRecyclerViewSize();
}
