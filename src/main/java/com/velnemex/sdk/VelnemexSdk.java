/*
 * Acts as the SDK's entry point: init sets up SharedApplication and stores the API key, locale and
 * language in SdkStore, and getInstance lazily creates one facade object. Start methods remove
 * pictures through ImageHelper, create a new Session, remember a submit or resubmit listener, and
 * chain ProofCaptureManager work with activity launches. Results reach the listener directly or
 * through onProcessCompleted and onProcessError, which notify one listener and then clear it.
 * Registered event listeners receive each log call. Fetch and abandon delegate to the history
 * submission manager, either answering a callback on the main thread or returning the stream
 * without schedulers.
 */
package com.velnemex.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.velnemex.sdk.admin.activity.AdminMainActivity;
import com.velnemex.sdk.core.managers.ApplicationManager;
import com.velnemex.sdk.core.managers.LogInManager;
import com.velnemex.sdk.core.managers.ProofCaptureManager;
import com.velnemex.sdk.core.model.IShmSdkListener;
import com.velnemex.sdk.core.model.IShmSdkManager;
import com.velnemex.sdk.core.model.login.ShmCredentials;
import com.velnemex.sdk.core.model.sharedentities.ShmActivityResult;
import com.velnemex.sdk.core.model.sharedentities.ShmEnvironment;
import com.velnemex.sdk.core.model.sharedentities.ShmOffer;
import com.velnemex.sdk.core.model.sharedentities.ShmProcessType;
import com.velnemex.sdk.core.model.sharedentities.ShmSubmission;
import com.velnemex.sdk.core.model.sharedentities.ShmSubmitMode;
import com.velnemex.sdk.core.model.sharedentities.VelnemexSdkInstance;
import com.velnemex.sdk.core.model.sharedentities.offer.ShmCameraFacing;
import com.velnemex.sdk.core.model.sharedentities.offer.ShmInvalidOfferException;
import com.velnemex.sdk.core.model.sharedentities.offer.ShmProofCaptureConfiguration;
import com.velnemex.sdk.core.model.sharedentities.offer.ShmSubmissionOverlay;
import com.velnemex.sdk.core.model.submission.Coupon;
import com.velnemex.sdk.core.model.submission.ShmSubmissionOffer;
import com.velnemex.sdk.core.model.tracking.ShmAnalyticEvent;
import com.velnemex.sdk.core.model.tracking.ShmAnalyticPage;
import com.velnemex.sdk.core.stores.SdkStore;
import com.velnemex.sdk.features.commons.views.DefaultLoaderView;
import com.velnemex.sdk.features.commons.views.ShmLoaderView;
import com.velnemex.sdk.features.proofcapture.CameraProofCaptureActivity;
import com.velnemex.sdk.features.proofcapture.GalleryProofCaptureActivity;
import com.velnemex.sdk.features.proofcapture.SubmissionUploadActivity;
import com.velnemex.sdk.features.scanner.activity.MultiScanActivity;
import com.velnemex.sdk.features.scanner.activity.VerifyScanActivity;
import com.velnemex.sdk.features.submit.Session;
import com.velnemex.sdk.helpers.ImageHelper;
import com.velnemex.sdk.helpers.LocaleHelper;
import com.velnemex.sdk.helpers.LoggerHelper;

import rx_activity_result2.Result;
import rx_activity_result2.RxActivityResult;


import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import io.reactivex.schedulers.Schedulers;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Single;

public class VelnemexSdk implements VelnemexSdkInstance {

	public boolean mDemoEnabled = false;

	public static VelnemexSdk mVelnemexSdk;

	/**
	 * Set by setBarcodeManager and returned by getOfferManager; it is null until set.
	 */
	public IShmSdkManager.ShmOfferManager mBarcodeManager;

	/**
	 * Pending submit listener; onProcessCompleted and onProcessError consult it before
	 * mResubmitListener and set it to null after one call.
	 */
	public IShmSdkListener.ShmSubmitListener mSubmitListener;

	public IShmSdkListener.ShmResubmitListener mResubmitListener;

	/**
	 * Created lazily by addEventListener, so null means no listener was ever added; the onLog
	 * methods skip the loop in that case.
	 */
	public List<IShmSdkListener.ShmEventListener> mEventListenerList;

	/**
	 * Replaced by every start method except startVerifyBarcode. startSubmissionReceiptCapture
	 * replaces it only when its capture intent resolves. getSession returns it.
	 */
	public Session mSession;

	public ShmLoaderView mLoaderView;

	/**
	 * Creates the facade on the first call only. It does not run init, so the SDK settings must be
	 * set up separately through init.
	 */
	public static VelnemexSdkInstance getInstance() {
		if (mVelnemexSdk == null) {
			mVelnemexSdk = new VelnemexSdk();
		}
		return mVelnemexSdk;
	}

	@Deprecated
	public static void init(Context applicationContext, String apiKey) {
		// Defaults the language key to en_US.
		init(applicationContext, apiKey, "en_US");
	}

	public static void init(final Context applicationContext, final String apiKey, final String languageKey) {
		// Runs first so that SharedApplication.getInstance, used elsewhere such as in
		// getLoaderView, does not throw once init has run.
		SharedApplication.initInstance(applicationContext);

		SdkStore sdkStore = SdkStore.getInstance();

		String formerApiKey = sdkStore.getApiKey();

		// Clears every stored preference only when a different key was saved before. With stored
		// key A and new key B, all preferences are cleared and then B is saved; a first launch
		// with no stored key, or the same key, keeps them.
		if (formerApiKey != null && !formerApiKey.equals(apiKey)) {
			sdkStore.clearAllPreferences();
		}

		sdkStore.saveLocale(LocaleHelper.getLocaleForLanguageKey(languageKey));
		sdkStore.saveApiKey(apiKey);
		sdkStore.saveLanguageKey(languageKey);
	}

	@Override
	public void logout() {
		new LogInManager().logout();
	}

	@Override
	public String getVersion() {
		return BuildConfig.VERSION_NAME;
	}

	@Override
	public void startVerifyBarcode(final Activity activity, final ShmOffer offer) {
		// Launches the scan activity only when the offer, its submission settings and its scan
		// configuration are all present. Otherwise no activity starts, and the pending submit or
		// resubmit listener, if any, gets ShmInvalidOfferException.
		if (offer != null && offer.getSubmissionSettings() != null && offer.getSubmissionSettings().getProductSelectionConfiguration().getScan() != null) {
			// 60: request code of the barcode verification
			activity.startActivityForResult(VerifyScanActivity.newIntent(activity), ShmActivityResult.REQUEST_VERIFY);
		}
		else {
			((VelnemexSdk) getInstance()).onProcessError(new ShmInvalidOfferException());
		}
	}

	@Override
	public void startSubmissionProcess(Activity activity, ShmSubmitMode mode, String userId, List<String> loyaltyCards, IShmSdkListener.ShmSubmitListener listener) {
		ImageHelper.removeAllPictures(activity);
		// Starts with an empty coupon list; the session is replaced each time this method runs,
		// including the restart below.
		mSession = new Session(new ArrayList<>(), userId, loyaltyCards);
		mSubmitListener = listener;
		// A full-screen background view that covers the activity while the chained activities run;
		// it is attached only once the deferred flow is subscribed.
		View view = new View(activity);
		view.setBackgroundResource(R.color.shm_sdk_background);
		Observable<Result> captureFlow = Observable.defer((Callable<ObservableSource<Result>>) () -> {
			activity.addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			// Receipt capture must complete before MultiScanActivity is launched; the launch is
			// deferred so its intent is built only after capture finishes.
			return new ProofCaptureManager().manageReceiptCapture(activity, ShmProcessType.ALL)
					.andThen(Observable.defer((Callable<ObservableSource<Result>>) () -> (ObservableSource) new RxActivityResult.Builder<>(activity).startIntent(MultiScanActivity.newIntent(activity, ShmProcessType.ALL))))
					.flatMap(scanResult -> {
						// 1032: the whole process is started again
						if (scanResult.resultCode() == MultiScanActivity.RESULT_WRONG_MODE) {
							// Restarts synchronously with the same arguments, which adds a new
							// overlay and session, while this flow ends with no item so its own
							// overlay is removed.
							startSubmissionProcess(activity, mode, userId, loyaltyCards, listener);
							return Observable.empty();
						}
						return Observable.just(scanResult);
					});
		}).flatMap(result -> {
			// Only RESULT_OK from the scan step opens the upload activity; any other result code
			// ends the flow without calling the listener.
			if (result.resultCode() == Activity.RESULT_OK) {
				Intent intent = SubmissionUploadActivity.newIntent(activity, ShmProcessType.ALL);
				return new RxActivityResult.Builder<>(activity).startIntent(intent);
			}
			return Observable.empty();
		}, false, Integer.MAX_VALUE);
		io.reactivex.functions.Action removeOverlay = () -> ((ViewGroup) view.getParent()).removeView(view);
		// removeOverlay is attached before observeOn, so it runs on the thread that ended the
		// upstream rather than on an io thread.
		Observable<Result> scheduledFlow = captureFlow.doAfterTerminate(removeOverlay).observeOn(Schedulers.io());
		io.reactivex.functions.Action clearPictures = () -> ImageHelper.removeAllPictures(activity);
		scheduledFlow.doAfterTerminate(clearPictures)
				.subscribe(result -> {
					// 12: submission completed, 13: submission failed
					int resultCode = result.resultCode();
					// Runs on an io thread because of observeOn; result codes other than these two
					// are ignored.
					if (resultCode == ShmActivityResult.RESULT_SUBMISSION) {
						Object extra = result.data().getExtras().get("submission");
						mSubmitListener.onSubmitCompleted((ShmSubmission) extra);
					}
					else if (resultCode == ShmActivityResult.RESULT_THROWABLE) {
						Object extra = result.data().getExtras().get("throwable");
						mSubmitListener.onSubmitError((Throwable) extra);
					}
				}, throwable -> {
					// Stream errors go through onProcessError, which notifies and clears the
					// pending listener.
					throwable.printStackTrace();
					onProcessError(throwable);
				});
	}

	@Override
	public void startResubmissionProcess(final Activity activity, int submissionId, ShmSubmitMode mode, IShmSdkListener.ShmResubmitListener listener) {
		ImageHelper.removeAllPictures(activity);
		// The session is keyed by the submission id instead of a coupon list.
		mSession = new Session(submissionId);
		mResubmitListener = listener;

		// The capture intent uses no overlay; the mode picks gallery or camera through
		// getProofCaptureIntent.
		Intent details = getProofCaptureIntent(activity,
				mode,
				new ShmProofCaptureConfiguration(null, ShmSubmissionOverlay.NONE, "receipt", null, false, ShmCameraFacing.BACK, null, true),
				ShmProcessType.ALL);

		new ProofCaptureManager().manageResubmit(activity, details, ShmProcessType.RESUBMIT)
				.observeOn(Schedulers.io())
				.doAfterTerminate(() -> ImageHelper.removeAllPictures(activity))
				.subscribe(result -> {
					// 12: submission completed, 13: submission failed
					int resultCode = result.resultCode();
					// Routed through onProcessCompleted and onProcessError, which prefer a
					// still-set mSubmitListener over the resubmit listener given here.
					if (resultCode == ShmActivityResult.RESULT_SUBMISSION) {
						Object extra = result.data().getExtras().get("submission");
						onProcessCompleted((ShmSubmission) extra);
					}
					else if (resultCode == ShmActivityResult.RESULT_THROWABLE) {
						Object extra = result.data().getExtras().get("throwable");
						onProcessError((Throwable) extra);
					}
				}, this::onProcessError);
	}

	@Override
	public void startSubmissionReceiptCapture(Activity activity, List<ShmSubmissionOffer> offers, ShmSubmitMode mode, String userId, List<String> loyaltyCards, IShmSdkListener.ShmSubmitListener listener) {
		ImageHelper.removeAllPictures(activity);
		Intent captureIntent = getProofCaptureIntent(activity, mode, new ShmProofCaptureConfiguration(null, ShmSubmissionOverlay.RECEIPT , "receipt", "initial", false, ShmCameraFacing.BACK, null, true), ShmProcessType.PARTIAL);
		// When no activity can handle the capture intent, nothing happens: no listener is stored,
		// no session is created and no callback fires.
		if (captureIntent.resolveActivity(activity.getPackageManager()) != null) {

			mSubmitListener = listener;
			List<Coupon> coupons = new ArrayList<>();
			// Each offer becomes a Coupon with only its submission offer filled. offers must not
			// be null, or the loop throws NullPointerException.
			for (ShmSubmissionOffer submissionOffer : offers) {
				coupons.add(new Coupon(submissionOffer.toSubmissionOffer(),null,null));
			}
			mSession = new Session(coupons, userId, loyaltyCards);

			io.reactivex.Completable receiptCapture = new ProofCaptureManager().manageSimpleReceiptCapture(activity, captureIntent, ShmProcessType.PARTIAL)
					.observeOn(Schedulers.io());
			io.reactivex.functions.Action clearPictures = () -> ImageHelper.removeAllPictures(activity);
			// Of the actions passed, only clearPictures does anything. Errors reach the listener
			// through onProcessError.
			receiptCapture.doAfterTerminate(clearPictures)
					.subscribe(() -> {
					}, this::onProcessError);
		}
	}

	@Override
	public void startResubmissionReceiptCapture(Activity activity, int submissionId, ShmSubmitMode mode, IShmSdkListener.ShmResubmitListener listener) {
		ImageHelper.removeAllPictures(activity);
		mSession = new Session(submissionId);
		mResubmitListener = listener;
		Intent captureIntent = getProofCaptureIntent(activity, mode,
				new ShmProofCaptureConfiguration(null, ShmSubmissionOverlay.NONE, "receipt", null, false, ShmCameraFacing.BACK, null, true),
				ShmProcessType.PARTIAL);
		// ignoreElement drops the emitted result, so success produces no callback here; only
		// errors reach the listener, through onProcessError.
		new ProofCaptureManager().manageResubmit(activity, captureIntent, ShmProcessType.PARTIAL)
				.observeOn(Schedulers.io())
				.doAfterTerminate(() -> ImageHelper.removeAllPictures(activity))
				.ignoreElement()
				.subscribe(() -> {
				}, this::onProcessError);
	}

	// Offer

	@Override
	public void setBarcodeManager(IShmSdkManager.ShmOfferManager mgr) {
		mBarcodeManager = mgr;
	}

	public IShmSdkManager.ShmOfferManager getOfferManager() {
		return mBarcodeManager;
	}

	// Event listeners

	@Override
	public void addEventListener(IShmSdkListener.ShmEventListener eventListener) {
		// Null is ignored, and a listener already in the list (by equals) is not added again.
		if (eventListener != null) {
			if (mEventListenerList == null) {
				mEventListenerList = new ArrayList<>();
			}
			if (!mEventListenerList.contains(eventListener)) {
				mEventListenerList.add(eventListener);
			}
		}
	}

	@Override
	public void removeEventListener(IShmSdkListener.ShmEventListener eventListener) {
		// A no-op when no listener was ever added.
		if (mEventListenerList != null) {
			mEventListenerList.remove(eventListener);
		}
	}

	@Override
	public void setEventListener(IShmSdkListener.ShmEventListener eventListener) {
		// Replaces every registered listener; passing null leaves the list empty.
		if (mEventListenerList != null) {
			mEventListenerList.clear();
		}
		addEventListener(eventListener);
	}

	// Loader view

	@Override
	public void setLoaderView(ShmLoaderView loaderView){
		mLoaderView = loaderView;
	}

	public ShmLoaderView getLoaderView() {
		// Created on first use with the application context, so SharedApplication must be
		// initialized or this throws.
		if(mLoaderView == null){
			mLoaderView = new DefaultLoaderView(SharedApplication.getInstance().getApplicationContext());
		}
		return mLoaderView;
	}

	// Standalone mode

	@Override
	public void setStandaloneMode(boolean enabled) {
		SdkStore.getInstance().saveStandaloneMode(enabled);
	}

	//Environment

	@Override
	public void setEnvironment(ShmEnvironment environment) {
		SdkStore sdkStore = SdkStore.getInstance();

		// Only a change of environment clears stored data. The entries named api_key, language_key
		// and locale_key survive; the same environment again changes nothing.
		if (sdkStore.getEnvironment() != environment) {
			SdkStore.getInstance().clearAllPreferencesExcept(Arrays.asList("api_key", "language_key", "locale_key"));
			sdkStore.saveEnvironment(environment);
		}
	}

	// Credentials

	@Override
	public void setCredentials(ShmCredentials credentials) {
		SdkStore.getInstance().saveCredentials(credentials);
	}

	@Override
	public void setDemoEnabled(Boolean enabled) {
		// A null argument counts as false.
		mDemoEnabled = enabled != null && enabled;
	}

	public boolean isDemoEnabled() {
		return mDemoEnabled;
	}

	@Override
	public void startAdminMode(Activity activity) {
		Intent intent = AdminMainActivity.Companion.newIntent(activity);

		activity.startActivity(intent);
	}

	@Override
	public void abandonSubmission(Integer submissionId, List<Integer> couponIds, final IShmSdkListener.ShmAbandonSubmissionListener listener) {
		// The work runs on an io thread, and the listener is called on the Android main thread.
		ApplicationManager.getInstance().getHistorySubmissionManager().abandonSubmission(submissionId, couponIds)
				.subscribeOn(Schedulers.io())
				.observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
				.subscribe(listener::onAbandonSubmissionCompleted, listener::onAbandonSubmissionError);
	}

	@Override
	public Single<ShmSubmission> abandonSubmission(Integer submissionId, List<Integer> couponIds) {
		// Returned without schedulers, so the caller decides where it runs and must subscribe for
		// anything to happen.
		return ApplicationManager.getInstance().getHistorySubmissionManager().abandonSubmission(submissionId, couponIds);
	}

	@Override
	public void fetchOfferSubmissions(Long offerId, Integer orderId, Integer page, String status, Date startDate, Date endDate, final IShmSdkListener.ShmSubmissionsListener listener) {
		// Same thread setup as the abandon callback: io thread for the work, main thread for the
		// listener, which gets the error after it is logged.
		ApplicationManager.getInstance().getHistorySubmissionManager().getSubmissions(offerId, orderId, page, status, startDate, endDate)
				.subscribeOn(Schedulers.io())
				.observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
				.subscribe(listener::onFetchSubmissionsCompleted, exception -> {
					LoggerHelper.log("Error while fetching submissions : " + ((Exception) exception).getMessage());
					listener.onFetchSubmissionsError(exception);
				});
	}

	@Override
	public Observable<List<ShmSubmission>> fetchOfferSubmissions(Long offerId, Integer orderId, Integer page, String status, Date startDate, Date endDate) {
		// Converted to an Observable with no schedulers set.
		return ApplicationManager.getInstance().getHistorySubmissionManager().getSubmissions(offerId, orderId, page, status, startDate, endDate).toObservable();
	}

	@Override
	public void fetchSubmission(Integer submissionId, final IShmSdkListener.ShmSubmissionListener listener) {
		ApplicationManager.getInstance().getHistorySubmissionManager().getSubmission(submissionId)
				.subscribeOn(Schedulers.io())
				.observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
				.subscribe(listener::onFetchSubmissionCompleted, exception -> {
					LoggerHelper.log("Error while fetching submission : " + exception.getMessage());
					listener.onFetchSubmissionError(exception);
				});
	}

	@Override
	public Observable<ShmSubmission> fetchSubmission(Integer submissionId) {
		return ApplicationManager.getInstance().getHistorySubmissionManager().getSubmission(submissionId).toObservable();
	}

	@Override
	public void fetchSubmissions(Integer orderId, Integer page, String status, Date startDate, Date endDate, final IShmSdkListener.ShmSubmissionsListener listener) {
		// Same request as fetchOfferSubmissions, with null as the offer id.
		ApplicationManager.getInstance().getHistorySubmissionManager().getSubmissions(null, orderId, page, status, startDate, endDate)
				.subscribeOn(Schedulers.io())
				.observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
				.subscribe(listener::onFetchSubmissionsCompleted, exception -> {
					LoggerHelper.log("Error while fetching submissions : " + exception.getMessage());
					listener.onFetchSubmissionsError(exception);
				});
	}

	@Override
	public Observable<List<ShmSubmission>> fetchSubmissions(Integer orderId, Integer page, String status, Date startDate, Date endDate) {
		return ApplicationManager.getInstance().getHistorySubmissionManager().getSubmissions(null, orderId, page, status, startDate, endDate).toObservable();
	}

	@Override
	public Session getSession() {
		return mSession;
	}

	// Callback from intent call

	public void onProcessCompleted(ShmSubmission submission) {
		// Notifies one listener only, the submit listener first. Clearing it makes each listener
		// one-shot, and with neither set the submission is dropped.
		if (mSubmitListener != null) {
			mSubmitListener.onSubmitCompleted(submission);
			mSubmitListener = null;
		}
		else if (mResubmitListener != null) {
			mResubmitListener.onResubmitCompleted(submission);
			mResubmitListener = null;
		}
	}

	public void onProcessError(Throwable throwable) {
		LoggerHelper.log("Exit with error");
		// The stack trace is logged only for a non-null throwable, but null is still passed on to
		// the listener.
		if (throwable != null) {
			LoggerHelper.log(Arrays.toString(throwable.getStackTrace()));
		}

		if (mSubmitListener != null) {
			mSubmitListener.onSubmitError(throwable);
			mSubmitListener = null;
		}
		else if (mResubmitListener != null) {
			mResubmitListener.onResubmitError(throwable);
			mResubmitListener = null;
		}
	}

	public void onLogError(Throwable error) {
		if (mEventListenerList != null) {
			// Every registered listener is called in the order it was added.
			for (IShmSdkListener.ShmEventListener listener : mEventListenerList) {
				listener.logError(error);
			}
		}
	}

	public void onLogEvent(ShmAnalyticEvent event, Map<String, String> labels) {
		if (mEventListenerList != null) {
			for (IShmSdkListener.ShmEventListener listener : mEventListenerList) {
				listener.logEvent(event, labels);
			}
		}
	}

	public void onLogPage(ShmAnalyticPage page, Map<String, String> labels) {
		if (mEventListenerList != null) {
			for (IShmSdkListener.ShmEventListener listener : mEventListenerList) {
				listener.logPage(page, labels);
			}
		}
	}

	private Intent getProofCaptureIntent(Activity activity, ShmSubmitMode mode, ShmProofCaptureConfiguration configuration, ShmProcessType process) {
		// GALLERY opens the gallery activity; every other mode, null included, opens the camera.
		if (mode == ShmSubmitMode.GALLERY) {
			return GalleryProofCaptureActivity.newIntent(activity, process, configuration);
		}
		else {
			return CameraProofCaptureActivity.newIntent(activity, process, configuration);
		}
	}
}
