/*
 * Hosts the proof capture screen: a reversed vertical RecyclerView that pages one cell at a time
 * through a camera cell and picture preview cells, with a page indicator, a cancel cross, a camera
 * toolbar and an optional banner of the previous picture. The presenter of type P drives it
 * through the IProofCaptureView methods. It inserts and removes preview cells, fades the retake
 * and add-picture controls, and finally returns picture ids to the caller. Scroll positions flow
 * back to the presenter through onPageMoved. Subclasses decide whether the banner exists and how
 * far the indicator focus shifts when a picture is added.
 */
package com.velnemex.sdk.features.proofcapture;

import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;
import com.velnemex.sdk.R;
import com.velnemex.sdk.core.model.sharedentities.offer.ShmProofCaptureConfiguration;
import com.velnemex.sdk.extensions.ViewExtensionKt;
import com.velnemex.sdk.features.BaseActivity;
import com.velnemex.sdk.features.commons.CellType;
import com.velnemex.sdk.features.commons.adapter.MultiTypeRecyclerViewAdapter;
import com.velnemex.sdk.features.commons.binder.AbstractCellItemsBinder;
import com.velnemex.sdk.features.commons.binder.ReceiptCameraBinder;
import com.velnemex.sdk.features.commons.binder.ReceiptPictureBinder;
import com.velnemex.sdk.features.commons.transformation.BottomCropTransformation;
import com.velnemex.sdk.features.commons.transformation.BottomToothedTransformation;
import com.velnemex.sdk.features.commons.transformation.TopCropTransformation;
import com.velnemex.sdk.features.commons.views.IndicatorPageView;
import com.velnemex.sdk.features.proofcapture.presenter.IProofCaptureView;
import com.velnemex.sdk.features.proofcapture.presenter.ProofCapturePresenter;
import com.velnemex.sdk.features.proofcapture.view.CameraToolbarView;
import com.velnemex.sdk.features.proofcapture.view.ContourDetectionCameraView;
import com.velnemex.sdk.features.proofcapture.view.RetakePictureView;

import io.reactivex.disposables.Disposable;

import androidx.recyclerview.widget.PagerSnapHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class ProofCaptureActivity<P extends ProofCapturePresenter> extends BaseActivity implements IProofCaptureView {

    public static final String TAG = ProofCaptureActivity.class.getSimpleName();
    /**
     * Intent extra key under which onCreateSafe reads the Parcelable capture configuration; both
     * interstitials in this package write the same string literal.
     */
    public static final String PROOF_CAPTURE_KEY = "PROOF_CAPTURE_CONFIGURATION_KEY";

    //Init
    public ShmProofCaptureConfiguration mProofCaptureConfiguration;
    public P mPresenter;
    public final int mCameraPosition = 0;

    //Layout
    public RecyclerView mCaptureRecyclerView;
    public IndicatorPageView mIndicatorPageView;
    public ImageButton mCancelCross;
    public CameraToolbarView mCameraToolbarView;

    //Image previous banner
    public ImageView mPreviousImageView;
    public ViewStub mPreviousImageViewStub;

    //Data
    public MultiTypeRecyclerViewAdapter mRecyclerViewAdapter;

    public List<View> mLastPreviewViews; //The last preview has a retry layout added on top of the picture
    /**
     * Holds only the add-picture button, the same instance mLastPreviewViews also holds, so fading
     * either list changes that button.
     */
    public List<View> mOtherPreviewsViews;

    @Override
    public void onCreateSafe(@Nullable Bundle savedInstanceState) {
        super.onCreateSafe(savedInstanceState);
        setContentView(R.layout.activity_proof_capture);

        mProofCaptureConfiguration = getIntent().getParcelableExtra(PROOF_CAPTURE_KEY);
        mIndicatorPageView = findViewById(R.id.proof_capture_indicator);
        mCaptureRecyclerView = findViewById(R.id.proof_capture_preview_recycler_view);
        mCancelCross = findViewById(R.id.proof_capture_cancel_cross);
        mCameraToolbarView = findViewById(R.id.proof_capture_toolbar);
        mPreviousImageViewStub = findViewById(R.id.proof_capture_previous_image_view);

        // The stub is inflated only when the subclass allows the banner; otherwise
        // mPreviousImageView stays null, which the banner methods check along with
        // canDisplayPreviousImageBanner.
        if (canDisplayPreviousImageBanner()) {
            mPreviousImageView = (ImageView) mPreviousImageViewStub.inflate();
        }
        RetakePictureView retakeLayout = findViewById(R.id.proof_capture_retry_to_take_picture);
        retakeLayout.setOnClickListener(v -> {
            // The click counts only when setViewsVisibility has left the retake layout fully
            // opaque, and the first visible position from the layout manager is sent as the page
            // to retake.
            if (v.getAlpha() == 1f) {
                LinearLayoutManager layoutManager = (LinearLayoutManager) mCaptureRecyclerView.getLayoutManager();
                int retakePosition = layoutManager.findFirstVisibleItemPosition();
                mPresenter.onRetryToTakePictureClicked(retakePosition);
            }
        });
        // The retake layout plus the add-picture button, faded together by
        // setLastPreviewViewsVisibility.
        mLastPreviewViews = new ArrayList<>(2);
        mLastPreviewViews.add(retakeLayout);
        mLastPreviewViews.add(mCameraToolbarView.getAddPictureImageButton());

        mOtherPreviewsViews = new ArrayList<>(1);
        mOtherPreviewsViews.add(mCameraToolbarView.getAddPictureImageButton());

        initRecyclerView();
    }


    private void initRecyclerView() {
        // reverseLayout is true, so adapter position 0 sits at the bottom and later positions
        // stack upward; the index flips in the scroll listener, addPictureToList and
        // removePictureInList follow from this.
        final LinearLayoutManager llm = new LinearLayoutManager(this, RecyclerView.VERTICAL, true);
        mCaptureRecyclerView.setLayoutManager(llm);

        // Snaps each fling or drag to one whole cell, so the list behaves like a vertical pager.
        PagerSnapHelper snapHelper = new PagerSnapHelper();
        snapHelper.attachToRecyclerView(mCaptureRecyclerView);

        // Keeps up to three off-screen cells bound, treats the recycler's size as independent of
        // its content, uses the paging touch slop and drops item animations so inserts and
        // removals appear at once.
        mCaptureRecyclerView.setItemViewCacheSize(3);
        mCaptureRecyclerView.setDrawingCacheEnabled(true);
        mCaptureRecyclerView.setHasFixedSize(true);
        mCaptureRecyclerView.setScrollingTouchSlop(RecyclerView.TOUCH_SLOP_PAGING);
        mCaptureRecyclerView.setItemAnimator(null);

        // Maps each cell type to the binder that builds its view; the adapter starts empty and
        // picture cells arrive through addPictureToList.
        Map<CellType, AbstractCellItemsBinder> cellItemsBinders = new HashMap<>(2);
        cellItemsBinders.put(CellType.PROOF_CAPTURE_CAMERA, new ReceiptCameraBinder());
        cellItemsBinders.put(CellType.PROOF_PICTURE_PREVIEW, new ReceiptPictureBinder());
        mRecyclerViewAdapter = new MultiTypeRecyclerViewAdapter(cellItemsBinders, new ArrayList<>());
        mCaptureRecyclerView.setAdapter(mRecyclerViewAdapter);

        // Reports the displayed page and its scroll fraction to the presenter
        mCaptureRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Once scrolling settles the adapter position is flipped to count from the other
                // end: with 3 items and first visible position 0, previewPosition is 3 - 0 - 1 =
                // 2, reported with a zero offset.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    LinearLayoutManager layoutManager = (LinearLayoutManager) mCaptureRecyclerView.getLayoutManager();
                    int previewPosition = recyclerView.getAdapter().getItemCount() - layoutManager.findFirstVisibleItemPosition() - 1;
                    onPageMoved(previewPosition, 0f);
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Splits the scroll offset into whole pages and a fraction of a page, using the
                // visible extent as the page height: offset 2500 with extent 1000 gives page 2 and
                // fraction 0.5.
                int offsetVertical = recyclerView.computeVerticalScrollOffset();
                int extentVertical = recyclerView.computeVerticalScrollExtent();
                Integer positionYOffset = offsetVertical / extentVertical;
                Float positionXOffset = (float) (offsetVertical % extentVertical) / extentVertical;
                onPageMoved(positionYOffset, positionXOffset);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // mPresenter is used here and in onPause without a null check, so it must be assigned
        // before the activity resumes; onDestroy does check for null.
        mPresenter.onViewResumed();
    }

    @Override
    public void onDestroy() {
        if (mPresenter != null) {
            mPresenter.onViewDestroyed();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        mPresenter.onViewPaused();
    }

    @Override
    public void onBackPressed() {
        // No super call, so back never closes the activity by itself; the presenter decides what
        // cancel does.
        mPresenter.onCancelClicked();
    }

    @Override
    public void moveIndicatorPageViewFocus(int position) {
        mIndicatorPageView.moveFocus(position);
    }

    @Override
    public void addPictureToList(ProofPictureItemData proofPictureItemData, int pageIndex) {
        // Inserts the preview at pageIndex and scrolls there so the new picture becomes the
        // visible page.
        mRecyclerViewAdapter.addItemAt(pageIndex, new Pair<>(CellType.PROOF_PICTURE_PREVIEW, proofPictureItemData));
        mCaptureRecyclerView.scrollToPosition(pageIndex);

        // Computed after the insert, so the count already includes the new item: with 3 items and
        // pageIndex 0 the icon goes at 2, mirroring the reversed layout; Math.max keeps it at 0 or
        // above.
        int revertedPageIndex = Math.max(0, mRecyclerViewAdapter.getItemCount() - 1 - pageIndex);
        mIndicatorPageView.addPictureIconAt(revertedPageIndex);

        // Shifts the stored focus by the subclass offset before moving the focus onto the new
        // icon.
        int currentPicture = mIndicatorPageView.getIconFocusPosition();
        mIndicatorPageView.setIconFocusPosition(currentPicture + getPreviewPositionOffset());
        moveIndicatorPageViewFocus(revertedPageIndex);
    }

    @Override
    public void removePictureInList(int pageIndex) {
        // Computed before removeItem so the count still includes the item being removed, matching
        // the index used when it was added: 3 items and pageIndex 1 give icon 1.
        int revertedPageIndex = Math.max(0, mRecyclerViewAdapter.getItemCount() - 1 - pageIndex);
        mIndicatorPageView.removePictureIconAt(revertedPageIndex);
        mRecyclerViewAdapter.removeItem(pageIndex);
    }

    @Override
    public void setLastPreviewViewsVisibility(float alpha) {
        setViewsVisibility(mLastPreviewViews, alpha);
    }

    @Override
    public void setOthersPreviewsViewsVisibility() {
        setViewsVisibility(mOtherPreviewsViews, 1f);
    }

    /**
     * Alpha outside 0 to 1 leaves every view unchanged; 0 makes a view GONE, and any other value
     * makes it VISIBLE at that opacity, so 0.4 shows it at 40 percent.
     */
    public void setViewsVisibility(List<View> viewsVisibility, float alpha) {
        for (View view : viewsVisibility) {
            if ((alpha >= 0f) && (alpha <= 1f)) {
                view.setVisibility(alpha == 0f ? View.GONE : View.VISIBLE);
                view.setAlpha(alpha);
            }
        }
    }

    @Override
    public int getDisplayHeight(){
        return mCaptureRecyclerView.getHeight();
    }

    @Override
    public void disableScrolling() {
        // Every event is consumed, so the recycler's own drag handling does not run and user
        // scrolling stops, while scrollToPosition still moves the list.
        mCaptureRecyclerView.setOnTouchListener(ProofCaptureActivity::consumeTouch);
    }

    @Override
    public int getRecyclerViewSize() {
        return mRecyclerViewAdapter.getItemCount();
    }

    @Override
    public void finishWithResult(ArrayList<Long> pictureIds) {
        // Reuses the launching intent, so its original extras travel back with the ids under
        // stepPictureIds, the key the interstitials use for an empty result.
        Intent returnIntent = getIntent();
        returnIntent.putExtra("stepPictureIds", pictureIds);
        setResult(RESULT_OK, returnIntent);
        finish();
    }

    @Override
    public void goToBack() {
        finish();
    }

    @Override
    public void showHeader(HeaderData headerData) {
        mCancelCross.setColorFilter(ContextCompat.getColor(this, headerData.getCrossColorRes()));
        // The cross click is throttled, and its subscription is kept in the inherited composite
        // with the activity's other subscriptions.
        Disposable disposable = ViewExtensionKt.setOnClickListenerWithThrottle(mCancelCross,headerData.getCancelListener());
        mCompositeDisposable.add(disposable);
    }

    @Override
    public void showPreviousImageBanner(float alpha) {
        // Changes only the alpha; visibility is set by updatePreviousImageBanner.
        if (canDisplayPreviousImageBanner() && mPreviousImageView != null) {
            mPreviousImageView.setAlpha(alpha);
        }
    }

    @Override
    public void updatePreviousImageBanner(ProofPictureItemData proofPictureItemData) {
        if (canDisplayPreviousImageBanner() && mPreviousImageView != null) {
            // A null path hides the banner instead of loading anything.
            if (proofPictureItemData.getPath() == null) {
                mPreviousImageView.setVisibility(View.GONE);
            } else {
                mPreviousImageView.setVisibility(View.VISIBLE);
                RequestOptions requestOption = new RequestOptions().priority(Priority.IMMEDIATE);
                int maskHeight = getResources().getDimensionPixelOffset(R.dimen.shm_proof_capture_previous_image_mask_height);
                // The top crop sized by the recycler height, the bottom crop and the toothed mask
                // of the dimension height run in that order as one chain.
                requestOption = requestOption.transform(new MultiTransformation<>(new TopCropTransformation(mCaptureRecyclerView.getHeight()), new BottomCropTransformation(), new BottomToothedTransformation(maskHeight)));
                // Keying the cache on the timestamp makes a newer picture saved at the same path
                // load fresh instead of reusing the cached image.
                requestOption = requestOption.signature(new ObjectKey(proofPictureItemData.getTimestamp()));

                Glide.with(this)
                        .load(proofPictureItemData.getPath())
                        .apply(requestOption)
                        .into(mPreviousImageView);
            }
        }
    }

    @Override
    public void showToolbar(ToolbarData toolbarData) {
        mCameraToolbarView.getSubmitImageButton().setOnClickListener(toolbarData.getSubmitListener());
        mCameraToolbarView.getSubmitImageButton().setEnabled(toolbarData.isSubmitEnabled());
        mCameraToolbarView.getSubmitImageButton().setColor(ContextCompat.getColor(this, toolbarData.getSubmitColorRes()));
    }

    @Override
    public void showIndicatorPageView(boolean visibility) {
        // INVISIBLE rather than GONE keeps the indicator's space in the layout while hidden.
        mIndicatorPageView.setVisibility(visibility ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void showAbandonPopup() {
        if (mProofCaptureConfiguration.isReceiptCapture()) {
            showAbandonProcess();
        } else {
            showAbandonStep();
        }
    }

    public void onPageMoved(Integer position, Float positionOffset) {
        mPresenter.onPageMoved(position, positionOffset);
    }

    public ContourDetectionCameraView getCameraView() {
        if (mCaptureRecyclerView != null) {
            // Looks up adapter position 0 as the camera cell; returns null when the recycler is
            // not set up or that cell is not attached, for example after paging away from it.
            View cameraView = mCaptureRecyclerView.getLayoutManager().findViewByPosition(0);
            if (cameraView != null) {
                return cameraView.findViewById(R.id.item_camera_view);
            }
        }
        return null;
    }

    /**
     * Consumes every touch event so that the view does not scroll.
     */
    public static boolean consumeTouch(View v, MotionEvent event) {
        return true;
    }

    /**
     * Decides whether onCreateSafe inflates the banner stub and whether the banner methods do
     * anything.
     */
    public abstract boolean canDisplayPreviousImageBanner();

    /**
     * Added to the indicator's focus position each time a picture is added.
     */
    public abstract int getPreviewPositionOffset();

}
