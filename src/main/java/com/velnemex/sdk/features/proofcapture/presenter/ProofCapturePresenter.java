/*
 * Shared logic for proof capture screens that collect pictures in order, queue each for upload as
 * soon as it is taken, and return their ids on submit. Subclasses supply the view type.
 * mReceiptPictureList is the presenter's record of which pictures exist, and each add or remove
 * refreshes the toolbar, then the previous image banner, then the view's list. Scroll events go
 * through onPageMoved, which feeds a BehaviorSubject whose subscription turns page position and
 * offset into a banner alpha. onPageMoved also sets indicator focus and preview fading directly.
 */
package com.velnemex.sdk.features.proofcapture.presenter;

import android.util.Pair;

import com.velnemex.sdk.R;
import com.velnemex.sdk.VelnemexSdk;
import com.velnemex.sdk.core.managers.UploadStackManager;
import com.velnemex.sdk.core.model.receipt.ReceiptPicture;
import com.velnemex.sdk.core.model.sharedentities.offer.ShmProofCaptureConfiguration;
import com.velnemex.sdk.core.model.upload.Picture;
import com.velnemex.sdk.features.BasePresenter;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.BehaviorSubject;

public abstract class ProofCapturePresenter<T extends IProofCaptureView> extends BasePresenter<T> {

    public static final String TAG = "ProofCapturePresenter";

    /**
     * Only the initial capacity of mReceiptPictureList; the list grows past ten as needed.
     */
    public static final int RECEIPT_PICTURE_DEFAULT_SIZE = 10;

    /**
     * Keeps the latest page position and offset, and is subscribed once in the constructor, so
     * each pair pushed by onPageMoved reaches the banner mapping.
     */
    public BehaviorSubject<Pair<Integer, Float>> mPreviewBehaviorSubject;

    public UploadStackManager mUploadStackManager;

    public ShmProofCaptureConfiguration mProofConfig;
    /**
     * Compared against the display height times the fraction of the page still showing, to decide
     * when the banner would fit.
     */
    public int mPreviousBannerHeight;
    public int mPreviewPositionOffset;

    /**
     * Kept in capture order. The last element feeds the previous image banner, and removePicture
     * always drops the last element.
     */
    public List<Picture> mReceiptPictureList;


    public ProofCapturePresenter(final T iProofCaptureView, final ShmProofCaptureConfiguration proofConfig, final int previewPositionOffset, final int previousBannerHeight) {
        super(iProofCaptureView);
        mProofConfig = proofConfig;
        mPreviewPositionOffset = previewPositionOffset;
        mPreviousBannerHeight = previousBannerHeight;

        // Fetched once at construction, so the SDK session must already exist when the presenter
        // is built.
        mUploadStackManager = VelnemexSdk.getInstance().getSession().getUploadStackManager();
        mReceiptPictureList = new ArrayList<>(RECEIPT_PICTURE_DEFAULT_SIZE);
        mPreviewBehaviorSubject = BehaviorSubject.create();

        // Subscribed before any page event can be pushed, and its disposable goes into the base
        // disposables so it ends along with them.
        startPreviousImageBannerSubscription();
    }

    @Override
    public void onViewCreated() {
        super.onViewCreated();
        updateToolbar();

        IProofCaptureView.HeaderData headerData = new IProofCaptureView.HeaderData();
        headerData.setCancelListener(v -> onCancelClicked());
        headerData.setCrossColorRes(R.color.shm_camera_cancel_cross);
        mView.showHeader(headerData);

        // Single-picture mode hides the indicator and stops paging here, and addPicture skips its
        // indicator update in this mode.
        if(!mProofConfig.getAllowMultiplePictures()) {
            mView.showIndicatorPageView(false);
            mView.disableScrolling();
        }
    }

    /**
     * Points the banner at the most recent picture with a fresh timestamp on each call; with an
     * empty list it sends an item whose fields are all null.
     */
    private void refreshPreviousImageBanner() {
        IProofCaptureView.ProofPictureItemData ProofPictureItemData = new IProofCaptureView.ProofPictureItemData();

        if (!mReceiptPictureList.isEmpty()) {
            ProofPictureItemData.setPath(mReceiptPictureList.get(mReceiptPictureList.size() - 1).getLocalStoragePath());
            ProofPictureItemData.setTimestamp(String.valueOf(System.currentTimeMillis()));
        }
        mView.updatePreviousImageBanner(ProofPictureItemData);
    }

    /**
     * Submit only works with at least one picture: an empty list gets a null listener, the
     * disabled flag and the disabled colour.
     */
    private void updateToolbar() {
        IProofCaptureView.ToolbarData toolbarData = new IProofCaptureView.ToolbarData();
        if (mReceiptPictureList.isEmpty()) {
            toolbarData.setSubmitListener(null);
            toolbarData.setSubmitEnabled(false);
            toolbarData.setSubmitColorRes(R.color.shm_proof_capture_button_disabled);
        } else {
            toolbarData.setSubmitListener(v -> onSubmitClicked());
            toolbarData.setSubmitEnabled(true);
            toolbarData.setSubmitColorRes(R.color.shm_proof_capture_button_enabled);
        }
        mView.showToolbar(toolbarData);
    }

    /**
     * Maps each position and offset pair to a banner alpha. Example with 3 pictures, so the last
     * index is 2, a display height of 1000 and a banner height of 400: at position 2 and offset
     * 0.5 the remaining space is 1000 × 0.5 = 500, and 400 < 500 gives alpha 0; at offset 0.7 the
     * space is 300, giving alpha 1. Position 3, the page after the last picture, gives 0.8, and
     * any earlier page gives 0. An error is only printed and ends the subscription.
     */
    private void startPreviousImageBannerSubscription() {
        Disposable disposable = mPreviewBehaviorSubject
                .subscribeOn(io.reactivex.schedulers.Schedulers.computation())
                .map(positionOffsetPair -> {
                    int position = positionOffsetPair.first;
                    float positionOffset = positionOffsetPair.second;
                    int displayHeight = mView.getDisplayHeight();

                    Float alpha = 0.0f;
                    // If we're on last item
                    if (position == mReceiptPictureList.size() - 1) {
                        // If the previous image banner is smaller than the remaining space, or the page is at rest, keep it hidden
                        if ((mPreviousBannerHeight < displayHeight * (1.0f - positionOffset)) || positionOffset == 0.0f) {
                            alpha = 0.0f;
                        }
                        // Else we show the previous image banner
                        else {
                            alpha = 1.0f;
                        }
                    }
                    // If we're on the page after the last item
                    else if (position == mReceiptPictureList.size()) {
                        alpha = 0.8f;
                    }
                    return alpha;
                })
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(alpha -> mView.showPreviousImageBanner(alpha), Throwable::printStackTrace, () -> { });
        getDisposables().add(disposable);
    }

    /**
     * Order matters here. The banner flag is read before the picture is added, so it is true only
     * when an earlier picture exists. The picture is then recorded locally, registered with the
     * upload manager and uploaded by id, all before the view is updated.
     */
    public void onPictureTaken(Picture picture, int pictureIndex) {
        if (picture instanceof ReceiptPicture) {
            ((ReceiptPicture) picture).setTakenWithBanner(!mReceiptPictureList.isEmpty());
        }
        mReceiptPictureList.add(picture);
        mUploadStackManager.addPicture(picture);
        mUploadStackManager.upload(picture.getId());
        addPicture(picture, pictureIndex);
    }

    /**
     * The picture dropped from mReceiptPictureList and from the upload manager is always the last
     * one, while index is only passed to the view. The list must not be empty: otherwise lastIndex
     * is -1 and get throws IndexOutOfBoundsException.
     */
    public void removePicture(int index) {
        int lastIndex = mReceiptPictureList.size() - 1;
        Long id = mReceiptPictureList.get(lastIndex).getId();
        mUploadStackManager.removePicture(id);
        mReceiptPictureList.remove(lastIndex);
        updateToolbar();
        refreshPreviousImageBanner();
        mView.removePictureInList(index);
        mView.showIndicatorPageView(!mReceiptPictureList.isEmpty());
    }

    /**
     * Builds the list item from the picture's local path, a current timestamp and, for receipt
     * pictures, its contour. The toolbar and banner are refreshed before the item is inserted.
     * When reached through onPictureTaken, the picture is already in mReceiptPictureList by then,
     * so submit becomes enabled.
     */
    public void addPicture(Picture picture, int pictureIndex) {
        IProofCaptureView.ProofPictureItemData ProofPictureItemData = new IProofCaptureView.ProofPictureItemData();
        ProofPictureItemData.setPath(picture.getLocalStoragePath());
        ProofPictureItemData.setTimestamp(String.valueOf(System.currentTimeMillis()));

        if (picture instanceof ReceiptPicture) {
            ProofPictureItemData.setContour(((ReceiptPicture) picture).getContour());
        }

        updateToolbar();
        refreshPreviousImageBanner();
        mView.addPictureToList(ProofPictureItemData, pictureIndex);

        if (mProofConfig.getAllowMultiplePictures()) {
            // Shows the indicator only from the second item on, using the view's own list size
            // rather than mReceiptPictureList.
            mView.showIndicatorPageView(mView.getRecyclerViewSize() > 1);
        }
    }

    /**
     * Returns the ids in capture order, the same order as mReceiptPictureList.
     */
    public void onSubmitClicked() {
        ArrayList<Long> result = new ArrayList<>();
        for (Picture picture : mReceiptPictureList) {
            result.add(picture.getId());
        }
        mView.finishWithResult(result);
    }

    public void onCancelClicked() {
        mView.showAbandonPopup();
    }

    public void onNoPhotoPicked() {
        mView.goToBack();
    }

    /**
     * Offset is the fraction scrolled toward the next page, and the indicator only moves when a
     * page is at rest at offset 0. The preview fades use a seventh power so they stay near their
     * end values until late in the scroll. At offset 0.5 both rising and falling are about 0.0078;
     * at offset 0.9 rising is about 0.478 and falling is 1e-7.
     */
    public void onPageMoved(Integer position, Float offset) {
        // Feed the previous image banner subscription
        mPreviewBehaviorSubject.onNext(new Pair<>(position, offset));

        // Update indicator position
        if (offset == 0) {
            mView.moveIndicatorPageViewFocus(position);
        }

        // Update previous card preview opacity
        float previewRisingAlphaValue = (float) Math.pow(offset, 7);
        float previewFallingAlphaValue = (float) Math.pow(1 - offset, 7);
        // If we're on last item
        int lastShownItemPosition = mReceiptPictureList.size() - 1;
        // With an empty list lastShownItemPosition is -1, so position 0 takes the last branch and
        // only hides the last preview.
        if (position == lastShownItemPosition) {
            // Fade the last preview out while scrolling past it
            mView.setLastPreviewViewsVisibility(previewFallingAlphaValue);
        }
        // If we're before the last item
        else if (position < lastShownItemPosition) {
            // Between second to last and last item, fade the last preview in
            if (position == lastShownItemPosition - 1) {
                mView.setLastPreviewViewsVisibility(previewRisingAlphaValue);
            }

            // Called for every page before the last one; on the second to last page it runs after
            // the last-preview fade-in.
            mView.setOthersPreviewsViewsVisibility();
        }
        // If we're passed last item
        else if (position > lastShownItemPosition) {
            mView.setLastPreviewViewsVisibility(0);
        }
    }

    public void onRetryToTakePictureClicked(int currentItem) {
        mView.retakePhoto(currentItem);
    }
}
