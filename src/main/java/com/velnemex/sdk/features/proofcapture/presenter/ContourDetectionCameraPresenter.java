/*
 * Drives a camera preview for receipt capture. Each preview frame is turned into a contour on
 * computation threads. Recent valid contours are buffered, and their average is drawn on the view.
 * Detection states pass through three chained BehaviorSubjects: the raw state, a majority vote
 * over the last five states, and a duration gate that holds back each state change. The gate's
 * output repaints the contour and tells the view the state. reset must run first because it sets
 * mData, which every other method reads; takePicture turns the shot into a bitmap and, in auto
 * mode, attaches a contour found in the full picture.
 */
package com.velnemex.sdk.features.proofcapture.presenter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.util.Pair;

import com.velnemex.sdk.core.managers.CameraManager;
import com.velnemex.sdk.core.model.receipt.ReceiptContour;
import com.velnemex.sdk.core.model.receipt.ReceiptDetected;
import com.velnemex.sdk.core.model.receipt.ReceiptDetection;
import com.velnemex.sdk.core.model.receipt.ReceiptPicture;
import com.velnemex.sdk.core.model.receipt.ReceiptState;
import com.velnemex.sdk.core.model.upload.Picture;
import com.velnemex.sdk.features.BasePresenter;
import com.velnemex.sdk.helpers.CameraHelper;
import com.velnemex.sdk.helpers.DateHelper;
import com.velnemex.sdk.helpers.ImageHelper;
import com.velnemex.sdk.helpers.ImgProcHelper;

import com.google.android.gms.common.images.Size;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Completable;
import io.reactivex.Flowable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.BehaviorSubject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Set;


public class ContourDetectionCameraPresenter extends BasePresenter<IContourDetectionCameraView> {

    public static final String TAG = "ContourDetectionCameraPresenter";

    /**
     * Upper bound on buffered contours. When the buffer is full its oldest entry is dropped before
     * a new one is added, so the size never goes above this.
     */
    public static final int MAX_BUFFERED_CONTOURS = 3;
    /**
     * Consecutive frames without a valid contour before NO_RECEIPT is emitted. Below this count,
     * each miss only drops the oldest buffered contour.
     */
    public static final int MAX_CONTOURS_NOT_FOUND_BEFORE_CLEAN = 5;

    /**
     * Recent valid contours, oldest first, whose average is what gets drawn. It is changed and
     * read only inside main-thread callbacks.
     */
    public List<ReceiptDetected> mBufferedOverlays;
    /**
     * Counts invalid frames in a row and goes back to 0 on each valid one.
     */
    public int mNbContourNotFound;
    public IContourDetectionCameraView.ProofCameraItemData mData;
    /**
     * While this is null, preview frames are filtered out, so no detection runs before the view
     * reports its canvas size.
     */
    public Size mCanvasSize;
    /**
     * Raw state of each frame. Valid frames and misses from the fifth onward both feed it.
     */
    public BehaviorSubject<ReceiptDetection> mUnfilteredStateBehaviorSubject;
    /**
     * Majority state over a sliding window of the last five raw states.
     */
    public BehaviorSubject<ReceiptDetection> mOccurrenceFilteredStateBehaviorSubject;
    /**
     * Accepted state after the duration gate. Its single subscriber updates the view.
     */
    public BehaviorSubject<ReceiptDetection> mDurationFilteredStateBehaviorSubject;

    public ContourDetectionCameraPresenter(IContourDetectionCameraView pView) {
        super(pView);
    }

    /**
     * Stores the manager in mData, hands it to the view and builds the pipelines. If the hardware
     * or permission check fails, nothing changes and no pipeline exists.
     */
    public void openSession(CameraManager pCameraManager) {
        if (CameraHelper.checkCameraHardware() && CameraHelper.checkCameraPermission()) {
            mData.setCameraManager(pCameraManager);
            mView.addCamera(mData.getCameraManager());
            initAutoMode();
        }
    }

    /**
     * Replaces the camera data, reopens the session with that data's own manager, then pushes its
     * auto flag so the view starts in DISABLED or NO_RECEIPT.
     */
    public void reset(IContourDetectionCameraView.ProofCameraItemData pCameraData) {
        mData = pCameraData;
        openSession(mData.getCameraManager());
        setAutoMode(mData.isAuto());
    }

    /**
     * Releases the camera on an io thread, then removes it from the view on the main thread. The
     * chained doOnComplete calls keep that order. Errors are only printed.
     */
    public void closeSession() {
        if (mData.getCameraManager() != null) {
            Completable.complete()
                    .subscribeOn(Schedulers.io())
                    .doOnComplete(() -> mData.getCameraManager().releaseCamera())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnComplete(() -> mView.removeCamera())
                    .subscribe(() -> { }, Throwable::printStackTrace);
        }
    }

    public void setCanvasSize(Size pSize) {
        mCanvasSize = pSize;
    }

    /**
     * Sets the state directly, bypassing both filters. Manual mode also wipes the drawn contours.
     */
    public void setAutoMode(boolean pAutoMode) {
        mData.setAuto(pAutoMode);
        if (!mData.isAuto()) {
            mView.cleanContours();
            setContourState(ReceiptState.DISABLED);
        } else {
            setContourState(ReceiptState.NO_RECEIPT);
        }
    }

    /**
     * Builds a fresh buffer, counter and subjects, then wires frames → contours → buffer and raw
     * state → majority → duration gate → view. Each stage subscribes to the previous subject.
     */
    private void initAutoMode() {
        mBufferedOverlays = new ArrayList<>(MAX_BUFFERED_CONTOURS + 1);
        mNbContourNotFound = 0;

        mUnfilteredStateBehaviorSubject = BehaviorSubject.create();
        mOccurrenceFilteredStateBehaviorSubject = BehaviorSubject.create();
        mDurationFilteredStateBehaviorSubject = BehaviorSubject.create();

        // Computed once here, so every ReceiptDetected in this session shares the same resolution
        // flag.
        boolean hasAGoodResolution = CameraHelper.hasAGoodResolution(mData.getCameraManager().getCamera());
        // DROP discards frames that arrive while downstream is still busy. The filters skip frames
        // when auto mode is off or the canvas size is unknown.
        Flowable<Pair<byte[], Camera>> previewCallbackPictureFlowable =
                mData.getCameraManager().getPreviewCallbackPicture()
                    .toFlowable(BackpressureStrategy.DROP)
                    .subscribeOn(Schedulers.io(), true)
                    .filter(pair -> mData.isAuto())
                    .filter(pair -> mData.isAuto() && mCanvasSize != null)
                    .observeOn(Schedulers.computation(), false);

        Flowable<ReceiptContour> contours = previewCallbackPictureFlowable
                .flatMap(previewData -> {
                    Camera.Size previewSize = previewData.second.getParameters().getPreviewSize();
                    // Copies the frame into a direct buffer in native byte order. Position is
                    // reset to 0 so the detector reads from the first byte.
                    ByteBuffer data = ByteBuffer.allocateDirect(previewData.first.length);
                    data.order(ByteOrder.nativeOrder());
                    data.put(previewData.first);
                    data.position(0);
                    int rotation = mData.getCameraManager().getCameraOrientation();
                    return ImgProcHelper
                            .detectContoursFromPreview(data,
                                    previewSize.width,
                                    previewSize.height,
                                    rotation)
                            .toFlowable(BackpressureStrategy.DROP);
                });

        Flowable<ReceiptDetected> detecteds = contours
                .map(contour -> new ReceiptDetected(contour, hasAGoodResolution));

        Flowable<ReceiptDetected> detections = detecteds
                .observeOn(AndroidSchedulers.mainThread(), false)
                .doOnNext(receiptDetected -> {
                    // Starts as similar=true. It becomes false only when a differing contour is
                    // added to the buffer.
                    ReceiptDetection detection = new ReceiptDetection(receiptDetected.getState(), true);

                    if (receiptDetected.isValid()) {
                        // Trace: buffer [A,B,C] with a new valid D drops A first. If D is similar
                        // to C, D is not added, leaving [B,C].
                        if (mBufferedOverlays.size() == MAX_BUFFERED_CONTOURS) {
                            mBufferedOverlays.remove(0);
                        }
                        if (mBufferedOverlays.isEmpty()) {
                            mBufferedOverlays.add(receiptDetected);
                            // Draw average contour
                            mView.drawContour(ImgProcHelper.getAverageContour(mBufferedOverlays).getReceiptContour());
                        } else {
                            // Only a contour that differs from the last buffered one is added and drawn
                            if (!receiptDetected.isSimilar(mBufferedOverlays.get(mBufferedOverlays.size() - 1))) {
                                detection.setSimilar(false);
                                mBufferedOverlays.add(receiptDetected);
                                // Draw average contour
                                mView.drawContour(ImgProcHelper.getAverageContour(mBufferedOverlays).getReceiptContour());
                            }
                        }
                        // Every valid frame pushes its state, even when nothing new was drawn.
                        mUnfilteredStateBehaviorSubject.onNext(detection);
                        mNbContourNotFound = 0;
                    } else {
                        // Misses 1 to 4 each drop one buffered contour and redraw what remains,
                        // without emitting. The fifth and every later miss emits NO_RECEIPT.
                        if (++mNbContourNotFound >= MAX_CONTOURS_NOT_FOUND_BEFORE_CLEAN) {
                            detection.setReceiptState(ReceiptState.NO_RECEIPT);
                            mUnfilteredStateBehaviorSubject.onNext(detection);
                        } else {
                            if (!mBufferedOverlays.isEmpty()) {
                                mBufferedOverlays.remove(0);
                            }
                            if (!mBufferedOverlays.isEmpty()) {
                                mView.drawContour(ImgProcHelper.getAverageContour(mBufferedOverlays).getReceiptContour());
                            }
                        }
                    }
                });

        // Terminal subscription. Without it, the doOnNext above would never run.
        Disposable detectionSubscription = detections
                .subscribe(receiptDetected -> { }, Throwable::printStackTrace);

        // Because scan has a seed, it first emits the empty list, which maps to NO_RECEIPT. Each
        // later list is a copy, so earlier emissions are never changed.
        Disposable occurrenceSubscription = mUnfilteredStateBehaviorSubject
                .subscribeOn(Schedulers.computation())
                .scan(new ArrayList<ReceiptDetection>(),
                        (receiptDetections, receiptDetection) -> {
                            ArrayList<ReceiptDetection> newList = new ArrayList<>(receiptDetections);
                            newList.add(receiptDetection);
                            // Trace: a previous window of 5 becomes 6 after the add, and remove(0)
                            // brings it back to 5, newest last.
                            if (receiptDetections.size() >= 5) {
                                newList.remove(0);
                            }
                            return newList;
                        })
                .map(receiptDetections -> {
                    HashMap<String, Integer> receiptsStatistics = new HashMap<>();

                    for (ReceiptDetection rd : receiptDetections) {
                        ReceiptState receiptState = rd.getReceiptState();
                        Integer nbOccurrenceIntegerReceipt = receiptsStatistics.get(receiptState.toString());
                        if (nbOccurrenceIntegerReceipt == null) {
                            nbOccurrenceIntegerReceipt = 0;
                        }
                        receiptsStatistics.put(receiptState.toString(), nbOccurrenceIntegerReceipt + 1);
                    }

                    // The comparison is strict, so on a tie the first state met in HashMap
                    // iteration wins. Example: three RECEIPT_OK and two NO_RECEIPT give
                    // RECEIPT_OK.
                    ReceiptState maxState = ReceiptState.NO_RECEIPT;
                    int nbOccurrenceMax = 0;
                    Set<String> receiptStateSet = receiptsStatistics.keySet();
                    for (String key : receiptStateSet) {
                        Integer nbOccurrence = receiptsStatistics.get(key);
                        if (nbOccurrence != null && nbOccurrence > nbOccurrenceMax) {
                            nbOccurrenceMax = nbOccurrence;
                            maxState = ReceiptState.valueOf(key);
                        }
                    }

                    // Similarity is copied from the newest detection only when it has the winning
                    // state; otherwise it stays true.
                    ReceiptDetection detection = new ReceiptDetection(maxState, true);
                    if (!receiptDetections.isEmpty()) {
                        ReceiptDetection lastReceiptDetection = receiptDetections.get(receiptDetections.size() - 1);
                        if (maxState == lastReceiptDetection.getReceiptState()) {
                            detection.setSimilar(lastReceiptDetection.isSimilar());
                        }
                    }
                    return detection;
                })
                .subscribe(receiptDetection -> mOccurrenceFilteredStateBehaviorSubject.onNext(receiptDetection),
                        Throwable::printStackTrace,
                        () -> { });

        // The accumulator pairs the accepted detection with a timestamp. The seeded NO_RECEIPT is
        // emitted first.
        Disposable durationSubscription = mOccurrenceFilteredStateBehaviorSubject
                .subscribeOn(Schedulers.computation())
                .scan(new androidx.core.util.Pair<>(new ReceiptDetection(ReceiptState.NO_RECEIPT, true), new Date()),
                        (acc, newValue) -> {
                            // RECEIPT_OK after an accepted RECEIPT_OK is promoted to
                            // RECEIPT_OK_CAPTURE. After an accepted capture state, it stays a
                            // capture only while the contour is similar; otherwise it falls back
                            // to RECEIPT_OK.
                            ReceiptState newState = newValue.getReceiptState();
                            if (newValue.getReceiptState() == ReceiptState.RECEIPT_OK) {
                                if (acc.first.getReceiptState() == ReceiptState.RECEIPT_OK) {
                                    newState = ReceiptState.RECEIPT_OK_CAPTURE;
                                } else if (acc.first.getReceiptState() == ReceiptState.RECEIPT_OK_CAPTURE) {
                                    if (newValue.isSimilar()) {
                                        newState = ReceiptState.RECEIPT_OK_CAPTURE;
                                    } else {
                                        newState = ReceiptState.RECEIPT_OK;
                                    }
                                }
                            }

                            // A matching state refreshes the timestamp. The timestamp is therefore
                            // the last time the accepted state was seen, and each match restarts
                            // the wait for a change.
                            if (acc.first.getReceiptState() == newState) {
                                return new androidx.core.util.Pair<>(acc.first, new Date());
                            } else if (DateHelper.millisDifference(acc.second, new Date()) > acc.first.getReceiptState().durationTo(newState)) {
                                return new androidx.core.util.Pair<>(new ReceiptDetection(newState, false), new Date());
                            } else {
                                // Returning the same accepted object unchanged lets
                                // distinctUntilChanged drop it downstream.
                                return acc;
                            }
                        }
                )
                .map(pair -> pair.first)
                .distinctUntilChanged()
                .subscribe(detection -> mDurationFilteredStateBehaviorSubject.onNext(detection),
                        Throwable::printStackTrace,
                        () -> { });

        Disposable contourSubscription = mDurationFilteredStateBehaviorSubject
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        detection -> {
                            // NO_RECEIPT and DISABLED wipe the view first. A non-empty buffer is
                            // then still drawn as its average.
                            if (detection.getReceiptState() == ReceiptState.NO_RECEIPT || detection.getReceiptState() == ReceiptState.DISABLED) {
                                mView.cleanContours();
                            }
                            if (!mBufferedOverlays.isEmpty()) {
                                mView.drawContour(ImgProcHelper.getAverageContour(mBufferedOverlays).getReceiptContour());
                            } else {
                                mView.cleanContours();
                            }
                            setContourState(detection.getReceiptState());
                        },
                        Throwable::printStackTrace,
                        () -> { });
        // All four subscriptions are registered with the base presenter's disposables.
        getDisposables().addAll(
                detectionSubscription,
                occurrenceSubscription,
                durationSubscription,
                contourSubscription);
    }

    private void setContourState(ReceiptState pState) {
        IContourDetectionCameraView.PaintContourData paintContourData = new IContourDetectionCameraView.PaintContourData();
        // In manual mode both the paint colour and the reported state are forced to DISABLED,
        // whatever state is passed in.
        paintContourData.color = mData.isAuto() ? pState.getColorRes() : ReceiptState.DISABLED.getColorRes();
        mView.updateContourPaint(paintContourData);
        ReceiptState finalState = mData.isAuto() ? pState : ReceiptState.DISABLED;
        if (finalState == ReceiptState.RECEIPT_OK_CAPTURE) {
            // The capture duration is sent before the state, so the view already has it when
            // RECEIPT_OK_CAPTURE arrives.
            mView.setCaptureDuration(mData.getCameraManager().getCaptureDuration());
        }
        mView.newStateAvailable(finalState);
    }

    public void takePicture() {
        mData.getCameraManager().takePicture()
                .subscribeOn(Schedulers.io())
                .flatMap(pair -> {
                    byte[] pictureData = pair.first;
                    Bitmap bitmapPicture = ImageHelper.limitBitmapSize(CameraHelper.transformCameraPicture(pictureData,
                            mData.getCameraManager().getCameraId(),
                            mData.getCameraManager().getCameraOrientation()), 1600);
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    bitmapPicture.compress(Bitmap.CompressFormat.JPEG, 90, bos);
                    ByteArrayInputStream inputStream = new ByteArrayInputStream(bos.toByteArray());
                    Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                    String purpose = mData.getProofCapture().getPurpose();
                    String groupKey = mData.getProofCapture().getGroupKey();
                    Integer id = mData.getProofCapture().getId();
                    if (mData.isAuto()) {
                        Camera.Size size = pair.second.getParameters().getPictureSize();
                        int rotation = mData.getCameraManager().getCameraOrientation();
                        // The contour is searched in the raw picture bytes at the camera's picture
                        // size. It is kept only with at least 4 points, scaled from detection
                        // width to bitmap width. Example: a detection width of 3200 and a bitmap
                        // width of 1600 give a scale of 0.5.
                        return getContourInPhotoTaken(pictureData, size, rotation).map(receiptContour -> {
                            if (receiptContour.getContour() != null && receiptContour.getContour().size() >= 4) {
                                float scale = (float) bitmap.getWidth() / receiptContour.getPictureWidth();
                                receiptContour.scale(scale);
                                return new ReceiptPicture(bitmap, purpose, id, groupKey, true, receiptContour);
                            } else {
                                return new Picture(bitmap, purpose, id, groupKey, true, false);
                            }
                        });
                    } else {
                        return Single.just(new Picture(bitmap, purpose, id, groupKey, true, false));
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .doOnDispose(() -> {
                    mView.cleanContours();
                    setContourState(ReceiptState.NO_RECEIPT);
                })
                .observeOn(Schedulers.io())
                .subscribe(picture -> mData.getCameraManager().getPictureTaken().onNext(picture),
                        Throwable::printStackTrace);
    }

    /**
     * Uses the same native-order direct buffer as the preview path. singleOrError fails if the
     * detector emits no item or more than one.
     */
    private Single<ReceiptContour> getContourInPhotoTaken(byte[] pBuffer,
                                                          Camera.Size pSize,
                                                          int pOrientation) {
        ByteBuffer data = ByteBuffer.allocateDirect(pBuffer.length);
        data.order(ByteOrder.nativeOrder());
        data.put(pBuffer);
        data.position(0);

        return ImgProcHelper
                .detectContoursFromCapture(data,
                        pSize.width,
                        pSize.height,
                        pOrientation)
                .singleOrError();
    }
}
