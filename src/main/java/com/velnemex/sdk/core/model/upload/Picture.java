/*
 * Holds one proof picture through its upload: a process-unique id, its purpose, an optional copy
 * in internal storage, the upload target info, progress, error and a stream of states. Callers
 * push states with setState and observe them through getStateSubject. The stream starts at
 * DO_NOT_UPLOAD and completes when UPLOADED is set. Once info is attached, toPostProof turns the
 * picture into a PostProof, and clear deletes the stored file.
 */
package com.velnemex.sdk.core.model.upload;

import android.graphics.Bitmap;

import com.velnemex.sdk.SharedApplication;
import com.velnemex.sdk.core.model.receipt.CaptureMode;
import com.velnemex.sdk.core.model.receipt.PostProof;
import com.velnemex.sdk.helpers.ImageHelper;

import io.reactivex.Single;
import io.reactivex.subjects.BehaviorSubject;

public class Picture {
    public Long                             mId;
    public String                           mPurpose;
    public String                           mLocalStoragePath;
    public UploadInfo                       mInfo;
    public BehaviorSubject<UploadState>     mStateSubject;
    public Integer                          mUploadingProgress;
    public Throwable                        mError;
    public Integer                          mStepId;
    public String                           mGroupKey;
    public boolean                          mFromGallery;

    /**
     * Last id handed out by any Picture, read and written only under the Picture.class lock in
     * generateRandomId.
     */
    private static long                     sLastId;

    public Picture(String purpose){
        mPurpose = purpose;
        // The id is the creation time in milliseconds, raised when needed so it stays unique in the process.
        mId = generateRandomId();
        // createDefault makes each new subscriber receive the current state at once, which is
        // DO_NOT_UPLOAD until setState is called.
        mStateSubject = BehaviorSubject.createDefault(UploadState.DO_NOT_UPLOAD);
        mUploadingProgress = 0;
    }

    public Picture(Bitmap bitmap, String purpose, Integer stepId, String groupKey, boolean saveToInternalStorage, boolean fromGallery){
        this(purpose);
        mStepId = stepId;
        mGroupKey = groupKey;
        mFromGallery = fromGallery;
        // When false, mLocalStoragePath stays null, so clear() has nothing to delete.
        if (saveToInternalStorage) {
            // Blocks until the bitmap has been written to internal storage
            Single<String> internalStoragePathSingle = ImageHelper.savePictureToInternalStorage(SharedApplication.getInstance().getApplicationContext(), bitmap, mId);
            // blockingGet rethrows a failed save, so the error surfaces from this constructor.
            mLocalStoragePath = internalStoragePathSingle.blockingGet();
        }
    }

    /**
     * Takes the larger of the previous id plus one and the current time: two pictures made in the
     * same millisecond 5000 get 5000 and 5001, and ids keep rising if the clock steps back. The
     * class lock keeps concurrent constructors from reading the same sLastId.
     */
    private Long generateRandomId(){
        synchronized (Picture.class) {
            sLastId = Math.max(sLastId + 1, System.currentTimeMillis());
            return sLastId;
        }
    }

    public void clear(){
        // The path is nulled after deleting, so a second clear() does nothing.
        if(mLocalStoragePath != null){
            ImageHelper.deleteImageFromStorage(mLocalStoragePath);
            mLocalStoragePath = null;
        }
    }

    public Long getId() {
        return mId;
    }

    public void setId(Long id) {
        // Replaces the generated id without touching sLastId, so uniqueness then rests with the
        // caller.
        mId = id;
    }

    public String getLocalStoragePath() {
        return mLocalStoragePath;
    }

    public void setLocalStoragePath(String localStoragePath) {
        mLocalStoragePath = localStoragePath;
    }

    public String getPurpose() {
        return mPurpose;
    }

    public UploadInfo getInfo() {
        return mInfo;
    }

    public void setInfo(UploadInfo info) {
        mInfo = info;
    }

    public BehaviorSubject<UploadState> getStateSubject() {
        return mStateSubject;
    }

    public void setState(UploadState state){
        // UPLOADED is signalled by completing the subject, not by emitting it: observers get
        // onComplete, late subscribers get only the completion, and states passed after that are
        // ignored by the subject.
        if(state == UploadState.UPLOADED) {
            mStateSubject.onComplete();
        }
        else {
            mStateSubject.onNext(state);
        }
    }

    public Integer getUploadingProgress() {
        return mUploadingProgress;
    }

    public void setUploadingProgress(Integer uploadingProgress) {
        mUploadingProgress = uploadingProgress;
    }

    public void setError(Throwable error) {
        mError = error;
    }

    public Throwable getError() {
        return mError;
    }

    public Integer getStepId() {
        return mStepId;
    }

    public void setStepId(Integer stepId) {
        mStepId = stepId;
    }

    public String getGroupKey() {
        return mGroupKey;
    }

    public boolean isFromGallery() {
        return mFromGallery;
    }

    public PostProof toPostProof() {
        // Needs mInfo to be set first, otherwise getInfo().getReference() throws
        // NullPointerException; the capture mode is fixed to MANUAL.
        return new PostProof(getPurpose(), getInfo().getReference(), getStepId(), getGroupKey(), CaptureMode.MANUAL);
    }
}
