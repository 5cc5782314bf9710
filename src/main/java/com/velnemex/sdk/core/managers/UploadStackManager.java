/*
 * Keeps captured pictures by id in insertion order and uploads them in the background.
 * uploadAllPictures marks each eligible picture UPLOADING and uploads them concurrently. Each
 * upload gets a token, reuses or fetches upload info, sends the JPEG bytes with progress updates,
 * and records UPLOADED or ABORTED with its error on the picture. getStackUploadState combines
 * every picture's state subject into a stream of average progress that fails once any picture is
 * aborted.
 */
package com.velnemex.sdk.core.managers;

import com.velnemex.sdk.core.model.upload.Picture;
import com.velnemex.sdk.core.model.upload.UploadInfo;
import com.velnemex.sdk.core.model.upload.UploadState;
import com.velnemex.sdk.core.services.UploadService;
import com.velnemex.sdk.helpers.ImageHelper;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.internal.functions.Functions;
import io.reactivex.internal.functions.ObjectHelper;
import io.reactivex.internal.operators.observable.ObservableFlatMapSingle;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class UploadStackManager {

    /**
     * LinkedHashMap keeps insertion order. Putting an id again replaces the picture but keeps its
     * original position.
     */
    public Map<Long, Picture> mPictures;
    public UploadService mUploadService;
    public LogInManager mLoginManager;

    public UploadStackManager() {
        this(new UploadService(), ApplicationManager.getInstance().getLogInManager());
    }

    public UploadStackManager(UploadService uploadService, LogInManager logInManager) {
        mPictures = new LinkedHashMap<>();
        mUploadService = uploadService;
        mLoginManager = logInManager;
    }

    public void addPicture(Picture picture) {
        // A picture with an id already present replaces the old one without clearing it.
        mPictures.put(picture.getId(), picture);
    }

    public Picture getPicture(Long pictureId) {
        return mPictures.get(pictureId);
    }
    
    public List<Picture> getPictures() {
        // Returns a snapshot, so later changes to the stack don't affect the list.
        return new ArrayList(mPictures.values());
    }

    public List<Picture> getPictures(List<Long> pictureIds) {
        List<Picture> picturesList = new ArrayList<>(pictureIds.size());
        for (Long id : pictureIds) {
            // An unknown id adds null, so the result always has as many entries as pictureIds.
            picturesList.add(mPictures.get(id));
        }
        return picturesList;
    }

    public void removePicture(Long pictureId) {
        // An unknown id is ignored. A known picture is cleared once it leaves the map.
        Picture picture = mPictures.remove(pictureId);
        if (picture != null) {
            picture.clear();
        }
    }

    public void upload(Long pictureId) {
        Picture picture = mPictures.get(pictureId);
        // The id must be in the stack. The call then uploads every eligible picture, not just this
        // one.
        picture.setState(UploadState.PENDING_UPLOAD);
        uploadAllPictures();
    }

    public void uploadAllPictures() {
        // Fill an array with pictures to upload
        List<Picture> pictures = new ArrayList<>();
        for (Picture picture : mPictures.values()) {
            // Skips pictures marked DO_NOT_UPLOAD, those whose subject has completed, and those
            // already uploading. Repeated calls therefore don't start a second upload of a running
            // picture.
            if ((picture.getStateSubject().getValue() != UploadState.DO_NOT_UPLOAD) &&
                    (!picture.getStateSubject().hasComplete()) &&
                    (picture.getStateSubject().getValue() != UploadState.UPLOADING)) {
                // The state is set before the chain is subscribed, so a call in between already
                // skips this picture.
                picture.setState(UploadState.UPLOADING);
                pictures.add(picture);
            }
        }

        // RxJava chains start here
        Observable<Picture> picturesObservable = Observable.fromIterable(pictures);
        Function<Picture, Single<UploadState>> uploadMapper = new Function<Picture, Single<UploadState>>() {
            @Override
            public Single<UploadState> apply(Picture picture) throws Exception {
                return uploadPicture(picture);
            }
        };
        ObjectHelper.requireNonNull(uploadMapper, "mapper is null");
        // Errors are delayed, so a failed upload does not cancel the others. The failing picture
        // records its own error in uploadPicture.
        Observable<UploadState> uploadStates = new ObservableFlatMapSingle<>(picturesObservable, uploadMapper, true);
        // With delayed errors, an error arrives only after every upload ends. It is then replaced
        // by ABORTED, which the empty subscriber ignores.
        Observable<UploadState> abortedState = Observable.just(UploadState.ABORTED);
        ObjectHelper.requireNonNull(abortedState, "next is null");
        // The subscription is not kept. Outcomes are visible only through each picture's state and
        // error.
        uploadStates
                .onErrorResumeNext(Functions.justFunction(abortedState)) //Return an error state on error. This prevents the flow graph from stopping because of an error
                .subscribeOn(Schedulers.io())
                .subscribe(state -> { }, throwable -> { });
    }

    public Observable<Integer> getStackUploadState() {
        return Observable.fromIterable(mPictures.values())
                .flatMap(new Function<Picture, Observable<Object>>() {
                    @Override
                    public Observable<Object> apply(final Picture picture) throws Exception {
                        // Each picture's subject is followed. ABORTED becomes an error carrying
                        // that picture's recorded error, which ends the whole combined stream.
                        return picture.getStateSubject().flatMap(new Function<UploadState, Observable<Object>>() {
                            @Override
                            public Observable<Object> apply(UploadState state) throws Exception {
                                if (state == UploadState.ABORTED) {
                                    return Observable.error(picture.getError());
                                }
                                else {
                                    return Observable.just(state);
                                }
                            }
                        });
                    }
                })
                .map(new Function<Object, Integer>() {
                    @Override
                    public Integer apply(Object ignored) throws Exception {
                        // On every state change, progress is averaged over all pictures in the
                        // stack with integer division. For example 100, 50 and 0 give 150 / 3 =
                        // 50. An empty stack emits nothing, so the division never runs on zero.
                        int progressAverage = 0;
                        for (Picture picture : mPictures.values()) {
                            progressAverage += picture.getUploadingProgress();
                        }
                        progressAverage /= mPictures.size();
                        return progressAverage;
                    }
                });
    }

    private Single<UploadState> uploadPicture(final Picture picture) {
        return mLoginManager
                .getAccessToken()
                .flatMap(new Function<String, Single<UploadInfo>>() {
                    @Override
                    public Single<UploadInfo> apply(String accessToken) throws Exception {
                        // Stored upload info is reused, so a retry uploads to the same URL without
                        // asking for new info.
                        if (picture.getInfo() != null) {
                            return Single.just(picture.getInfo());
                        }
                        return mUploadService.retrieveUploadInfo("image/jpeg", picture.getPurpose());
                    }
                })
                .flatMap(new Function<UploadInfo, Single<?>>() {
                    @Override
                    public Single<?> apply(final UploadInfo info) throws Exception {
                        picture.setInfo(info);
                        // The bytes are read from local storage inside the chain, on the thread
                        // the upload runs on.
                        byte[] pictureBytes = ImageHelper.loadImageFromStoragetoBytes(picture.getLocalStoragePath());
                        // Each progress tick stores the value and re-emits UPLOADING, which makes
                        // getStackUploadState recompute the average.
                        return mUploadService.uploadPicture("image/jpeg", info.getUrl(), pictureBytes, progress -> {
                            picture.setUploadingProgress(progress);
                            picture.setState(UploadState.UPLOADING);
                        });
                    }
                })
                .map(new Function<Object, UploadState>() {
                    @Override
                    public UploadState apply(Object response) {
                        // The server response is ignored, and any successful upload counts as
                        // UPLOADED.
                        picture.setState(UploadState.UPLOADED);
                        return UploadState.UPLOADED;
                    }
                })
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        // The error is stored before ABORTED is emitted, so a getStackUploadState
                        // observer reading getError sees it.
                        picture.setError(throwable);
                        picture.setState(UploadState.ABORTED);
                    }
                });
    }
}
