/*
 * Drives the proof-capture screens of a submission. It launches activities through
 * RxActivityResult and turns their results into picture ids or additional-step results. A screen
 * that returns any code other than RESULT_OK ends its stream with ShmUserCancelledException. On
 * RESULT_OK the "stepPictureIds" extra is read as a list of picture ids. For receipts and
 * resubmits these ids are appended to the current session's submission group picture ids, and
 * resubmit and simple receipt capture then open the submission upload screen. manageResubmit and
 * manageSpecificAdditionalSteps cover the caller with a full-screen background view while they
 * run, and remove it in doFinally on success, error or disposal.
 */
package com.velnemex.sdk.core.managers;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.velnemex.sdk.R;
import com.velnemex.sdk.VelnemexSdk;
import com.velnemex.sdk.core.errors.exceptions.ShmIllegalIdentifierTypeException;
import com.velnemex.sdk.core.model.sharedentities.ShmIdentifier;
import com.velnemex.sdk.core.model.sharedentities.ShmProcessType;
import com.velnemex.sdk.core.model.sharedentities.ShmUserCancelledException;
import com.velnemex.sdk.core.model.sharedentities.offer.ShmAdditionalStep;
import com.velnemex.sdk.core.model.sharedentities.offer.ShmCameraFacing;
import com.velnemex.sdk.core.model.sharedentities.offer.ShmProofCaptureConfiguration;
import com.velnemex.sdk.core.model.sharedentities.offer.ShmSubmissionOverlay;
import com.velnemex.sdk.core.model.submission.AdditionalStepResult;
import com.velnemex.sdk.extensions.SessionExtensionKt;
import com.velnemex.sdk.extensions.SurveyExtensionKt;
import com.velnemex.sdk.features.proofcapture.ProofCaptureInterstitialActivity;
import com.velnemex.sdk.features.proofcapture.ReceiptInterstitialActivity;
import com.velnemex.sdk.features.proofcapture.SubmissionUploadActivity;
import com.velnemex.sdk.features.survey.activity.SurveyActivity;
import com.velnemex.sdk.features.survey.model.Survey;
import com.velnemex.sdk.features.survey.model.SurveyResult;

import rx_activity_result2.Result;
import rx_activity_result2.RxActivityResult;

import io.reactivex.Completable;
import io.reactivex.CompletableSource;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Holds no state. Every method reads the session from the SDK singleton when its stream runs.
 */
public class ProofCaptureManager {

    public ProofCaptureManager() {

    }

    /**
     * Builds a fixed receipt configuration (receipt overlay, back camera), opens the receipt
     * interstitial screen and waits for its result. The returned picture ids are added to the
     * session on the main thread, and the Completable finishes once that is done. The unchecked
     * suppression covers the cast of the serializable extra to ArrayList<Long>.
     */
    @SuppressWarnings("unchecked")
    public Completable manageReceiptCapture(Activity activity, ShmProcessType processType) {
        return Observable.defer((Callable<ObservableSource<? extends ShmProofCaptureConfiguration>>) () -> {
            return Observable.just(new ShmProofCaptureConfiguration(null, ShmSubmissionOverlay.RECEIPT, "receipt", "initial", false, ShmCameraFacing.BACK, null, true));
        })
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(Schedulers.io())
                .map((ShmProofCaptureConfiguration shmProofCaptureConfiguration) -> {
                    // Because of the observeOn(io) above, the intent is built on an io thread,
                    // while the deferred configuration is created on the main thread.
                    return ReceiptInterstitialActivity.newIntent(activity, processType, shmProofCaptureConfiguration);
                })
                .flatMap((Function<Intent, ObservableSource<Result<Activity>>>) (Intent data) -> {
                    return new RxActivityResult.Builder<>(activity).startIntent(data);
                })
                .map((Result<Activity> receiptContainerActivityResult) -> {
                    // Any code other than RESULT_OK, including a cancel, fails the whole chain, so
                    // nothing is added to the session.
                    if(receiptContainerActivityResult.resultCode() != Activity.RESULT_OK) {
                        throw new ShmUserCancelledException();
                    }
                    // toList below collects one such list per result the launcher emits.
                    return (ArrayList<Long>) receiptContainerActivityResult.data().getSerializableExtra("stepPictureIds");
                })
                .toList()
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSuccess((List<ArrayList<Long>> stepPicturesIdsUnwrapped) -> {
                    // The per-result lists are merged before being appended. For example [[1, 2],
                    // [3]] adds 1, 2 and 3 to the group picture ids.
                    ArrayList<Long> pictureId = new ArrayList<>();
                    for (List<Long> picturesIds : stepPicturesIdsUnwrapped) {
                        pictureId.addAll(picturesIds);
                    }
                    VelnemexSdk.getInstance().getSession().getSubmission().getGroupPicturesIds().addAll(pictureId);
                })
                .ignoreElement();
    }


    /**
     * Opens the proof capture interstitial for one additional step and wraps the returned picture
     * ids in a Proof result. Unlike receipt capture, it does not add the ids to the session. The
     * intent is built as soon as this method is called, because Observable.just takes an already
     * built value.
     */
    @SuppressWarnings("unchecked")
    private Observable<AdditionalStepResult.Proof> manageAdditionalStepPictureProof(Activity activity, ShmAdditionalStep.ProofCapture proofStep, ShmProcessType processType){
        return Observable.just(
                ProofCaptureInterstitialActivity.newIntent(activity, processType, proofStep.getConfiguration())
                )
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap((Intent intent) ->  {
                    return new RxActivityResult.Builder<>(activity).startIntent(intent);
                })
                .map((result) -> {
                    // A non-OK result fails this step and, through concatMap, every step after it.
                    if(result.resultCode() != Activity.RESULT_OK) {
                        throw new ShmUserCancelledException();
                    }
                    ArrayList<Long> picturesIds = (ArrayList<Long>) result.data().getSerializableExtra("stepPictureIds");
                    return new AdditionalStepResult.Proof(picturesIds);

                });
    }

    /**
     * Shows a survey step with a random subset of questions taken from the cached survey. A survey
     * missing from the session cache completes empty, so the step adds no result and the next step
     * still runs.
     */
    private Observable<AdditionalStepResult.Survey> manageAdditionalStepSurvey(Activity activity, int surveyId, int couponsCount){
        return Observable.defer((Callable<ObservableSource<? extends Survey>>) () -> {
            Survey survey = VelnemexSdk.getInstance().getSession().getSurveyFromCache(surveyId);
            if(survey != null) {
                return Observable.just(survey);
            } else {
               return Observable.empty();
            }
        })
                .subscribeOn(Schedulers.io())
                .map((Survey survey) -> {
                    // More than two coupons asks three questions, otherwise two. For example
                    // couponsCount 5 gives 3, and 2 or 0 gives 2.
                    int pickedQuestionCount = couponsCount > 2 ? 3 : 2;
                    List<Survey.Question> questions = survey.getQuestions();
                    // The ids of questions already answered for this survey by the submission's
                    // coupons are passed to the random pick together with all questions.
                    List<Long> questionIds = SessionExtensionKt.getAnsweredQuestionsIdForSession(VelnemexSdk.getInstance().getSession().getSubmission().getCoupons(), surveyId);
                    List<Survey.Question> pickedQuestions = SurveyExtensionKt.pickRandomQuestions(questions, questionIds, pickedQuestionCount);
                    // The copy keeps the survey's id and title but carries only the picked
                    // questions.
                    return survey.copy(survey.getId(), survey.getTitle(), pickedQuestions);
                })
                .map((Survey survey) -> {
                    return SurveyActivity.newIntent(activity, SurveyExtensionKt.getAsSurveyData(survey), null);
                })
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap((Intent intent) -> {
                    return new RxActivityResult.Builder<>(activity).startIntent(intent);
                })
                .map((result) -> {
                    if(result.resultCode() != Activity.RESULT_OK) {
                        throw new ShmUserCancelledException();
                    }
                    // The survey screen returns its answers as a parcelable under
                    // "RESULT_DATA_ANSWER".
                    SurveyResult surveyResult = result.data().getParcelableExtra("RESULT_DATA_ANSWER");
                    return new AdditionalStepResult.Survey(surveyResult);
                });
    }

    /**
     * Runs a proof capture intent supplied by the caller, adds the returned picture ids to the
     * session, then opens the upload screen. The upload screen's first result becomes the value of
     * the Single.
     */
    @SuppressWarnings("unchecked")
    public Single<Result<Activity>> manageResubmit(final Activity callerActivity, final Intent proofCaptureIntent, ShmProcessType processType) {
        // The overlay view is created here but added only at subscription. Building the Single
        // therefore leaves the layout untouched.
        final View uploadingView = new View(callerActivity);
        uploadingView.setBackgroundResource(R.color.shm_sdk_background);

        // The view is added on the subscribing thread, since no subscribeOn is applied, so this
        // must be subscribed from the main thread.
        return Observable.defer((Callable<ObservableSource<? extends Intent>>) () -> {
            callerActivity.addContentView(uploadingView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return Observable.just(proofCaptureIntent);
        })
                .flatMap((Function<Intent, ObservableSource<Result<Activity>>>) (Intent data) -> {
                    return new RxActivityResult.Builder<>(callerActivity).startIntent(data);
                })
                .map((Result<Activity> proofCaptureActivityResult) -> {
                    // A non-OK result skips the upload screen and fails the Single.
                    if(proofCaptureActivityResult.resultCode() != Activity.RESULT_OK) {
                        throw new ShmUserCancelledException();
                    }
                    return (ArrayList<Long>) proofCaptureActivityResult.data().getSerializableExtra("stepPictureIds");
                })
                .toList()
                .flatMap((List<ArrayList<Long>> stepPicturesIdsUnwrapped) -> {
                    ArrayList<Long> pictureId = new ArrayList<>();
                    for (List<Long> picturesIds : stepPicturesIdsUnwrapped) {
                        pictureId.addAll(picturesIds);
                    }
                    // The ids are appended before the upload screen starts, so the upload sees
                    // this capture's pictures.
                    VelnemexSdk.getInstance().getSession().getSubmission().getGroupPicturesIds().addAll(pictureId);
                    final RxActivityResult.Builder<Activity> proofCaptureWorkflowFragment = new RxActivityResult.Builder<>(callerActivity);
                    final Intent submissionUploadActivityIntent = SubmissionUploadActivity.newIntent(callerActivity, processType);
                    // firstOrError takes the upload activity's first result. The Single fails if
                    // that stream completes without a result.
                    return(proofCaptureWorkflowFragment.startIntent(submissionUploadActivityIntent).firstOrError());

                })
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(() -> {
                    ((ViewGroup) uploadingView.getParent()).removeView(uploadingView);
                });
    }

    /**
     * Works like manageResubmit but shows no overlay and drops the upload screen's result. The
     * Completable finishes when the upload launch stream completes.
     */
    @SuppressWarnings("unchecked")
    public Completable manageSimpleReceiptCapture(Activity activity, Intent receiptCaptureIntent, ShmProcessType processType) {
        // Nothing launches until the returned Completable is subscribed, because the activity
        // start sits inside flatMap.
        Single<List<ArrayList<Long>>> receiptPicturesIds = Observable.just(receiptCaptureIntent)
                .flatMap((Function<Intent, ObservableSource<Result<Activity>>>) (Intent data) -> {
                    return new RxActivityResult.Builder<>(activity).startIntent(data);
                })
                .map((Result<Activity> receiptContainerActivityResult) -> {
                    if(receiptContainerActivityResult.resultCode() != Activity.RESULT_OK) {
                        throw new ShmUserCancelledException();
                    }
                    return (ArrayList<Long>) receiptContainerActivityResult.data().getSerializableExtra("stepPictureIds");
                })
                .toList();
        Function<List<ArrayList<Long>>, CompletableSource> uploadMapper = stepPicturesIdsUnwrapped -> {
                    ArrayList<Long> pictureId = new ArrayList<>();
                    for (List<Long> picturesIds : stepPicturesIdsUnwrapped) {
                        pictureId.addAll(picturesIds);
                    }
                    // The merged ids are appended to the session before the upload screen is
                    // launched.
                    VelnemexSdk.getInstance().getSession().getSubmission().getGroupPicturesIds().addAll(pictureId);
                    final RxActivityResult.Builder<Activity> proofCaptureWorkflowFragment = new RxActivityResult.Builder<>(activity);
                    final Intent submissionUploadActivityIntent = SubmissionUploadActivity.newIntent(activity, processType);
                    return proofCaptureWorkflowFragment.startIntent(submissionUploadActivityIntent).ignoreElements();

                };
        return receiptPicturesIds.flatMapCompletable(uploadMapper);
    }

    /**
     * Runs the given additional steps one after another, shows each one's screen, and collects
     * their results in list order. An empty step list gives an empty result list.
     */
    @SuppressWarnings("unchecked")
    public Single<List<AdditionalStepResult>> manageSpecificAdditionalSteps(Activity activity, ShmIdentifier identifier, List<ShmAdditionalStep> additionalSteps, ShmProcessType processType, int couponsCount) {
        final View uploadingView = new View(activity);
        uploadingView.setBackgroundResource(R.color.shm_sdk_background);
        // The overlay is added and the step list read on the main thread at subscription, because
        // of the subscribeOn(main) below.
        return Observable.defer((Callable<ObservableSource<? extends ShmAdditionalStep>>) () -> {
            activity.addContentView(uploadingView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return Observable.fromIterable(additionalSteps);
        })
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(Schedulers.io())
                .concatMap((Function<ShmAdditionalStep, ObservableSource<? extends AdditionalStepResult>>) additionalStep -> {
                    if (additionalStep instanceof ShmAdditionalStep.ProofCapture) {
                        return manageAdditionalStepPictureProof(activity, (ShmAdditionalStep.ProofCapture) additionalStep, processType);
                    } else if (additionalStep instanceof ShmAdditionalStep.Survey) {
                        // A survey step uses the numeric identifier as the survey id, so it needs
                        // an Id identifier.
                        if (identifier instanceof ShmIdentifier.Id) {
                            int surveyId = ((ShmIdentifier.Id) identifier).getId();
                            return manageAdditionalStepSurvey(activity, surveyId, couponsCount);
                        }
                        // Any other identifier type fails the whole chain, including steps not yet
                        // run.
                        throw new ShmIllegalIdentifierTypeException(identifier);

                    }
                    // Step types other than proof capture and survey add no result.
                    return Observable.empty();
                })
                .observeOn(Schedulers.io())
                .toList()
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(() -> {
                    ((ViewGroup) uploadingView.getParent()).removeView(uploadingView);
                });
    }
}
