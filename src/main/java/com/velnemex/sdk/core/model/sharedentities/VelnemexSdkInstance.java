/*
 * Declares the public entry points of the SDK: configuration setters, Activity-based flows for
 * submitting, resubmitting and verifying barcodes, and queries on submissions. Each fetch and
 * abandon operation comes in two forms. One returns an RxJava Observable or Single, and the other
 * takes the same arguments plus a listener callback.
 */
package com.velnemex.sdk.core.model.sharedentities;

import android.app.Activity;

import com.velnemex.sdk.core.model.IShmSdkListener;
import com.velnemex.sdk.core.model.IShmSdkManager;
import com.velnemex.sdk.core.model.login.ShmCredentials;
import com.velnemex.sdk.core.model.submission.ShmSubmissionOffer;
import com.velnemex.sdk.features.commons.views.ShmLoaderView;
import com.velnemex.sdk.features.submit.Session;

import java.util.Date;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.Single;

public interface VelnemexSdkInstance
{
	// region getters

	String getVersion();

	Session getSession();
	// endregion

	// region public API

	void setEnvironment(ShmEnvironment environment);

	void setCredentials(ShmCredentials credentials);

	void setStandaloneMode(boolean standaloneMode);

	void setEventListener(IShmSdkListener.ShmEventListener listener);

	void addEventListener(IShmSdkListener.ShmEventListener listener);

	void removeEventListener(IShmSdkListener.ShmEventListener listener);

	void setBarcodeManager(IShmSdkManager.ShmOfferManager barcodeManager);

	void setLoaderView(ShmLoaderView loaderView);

	void setDemoEnabled(Boolean enabled);
	// endregion

	// region submissions

	void startSubmissionProcess(Activity activity,
								ShmSubmitMode submitMode,
								String barcode,
								List<String> barcodeFormats,
								IShmSdkListener.ShmSubmitListener callback);

	/**
	 * Unlike startSubmissionProcess, this takes a list of offers and a retailer value instead of a
	 * single barcode. Both still take the submit mode, the barcode formats list and a submit
	 * listener.
	 */
	void startSubmissionReceiptCapture(Activity activity,
									   List<ShmSubmissionOffer> offers,
									   ShmSubmitMode submitMode,
									   String retailerValue,
									   List<String> barcodeFormats,
									   IShmSdkListener.ShmSubmitListener callback);


	/**
	 * A resubmission names an existing submission by its integer id and reports through a resubmit
	 * listener instead of a submit listener.
	 */
	void startResubmissionProcess(Activity activity,
								  int submissionId,
								  ShmSubmitMode submitMode,
								  IShmSdkListener.ShmResubmitListener callback);

	/**
	 * Takes the same arguments as startResubmissionProcess, starting with the receipt capture step
	 * instead.
	 */
	void startResubmissionReceiptCapture(Activity activity,
										 int submissionId,
										 ShmSubmitMode submitMode,
										 IShmSdkListener.ShmResubmitListener callback);

	void logout();

	void startAdminMode(Activity activity);

	// endregion

	// region fetching submissions

	Observable<List<ShmSubmission>> fetchOfferSubmissions(Long offerId, Integer page, Integer submissionsPerPage, String orderFields, Date minSentAt, Date maxSentAt);

	/**
	 * Listener form of the Observable overload above, with the same offer id, paging, ordering and
	 * date-range arguments.
	 */
	void fetchOfferSubmissions(Long offerId, Integer page, Integer submissionsPerPage, String orderFields, Date minSentAt, Date maxSentAt, IShmSdkListener.ShmSubmissionsListener callback);

	Observable<ShmSubmission> fetchSubmission(Integer submissionId);

	void fetchSubmission(Integer submissionId, IShmSdkListener.ShmSubmissionListener callback);

	/**
	 * Same paging, ordering and sent-at date-range arguments as fetchOfferSubmissions, but without
	 * the offer id filter.
	 */
	Observable<List<ShmSubmission>> fetchSubmissions(Integer page, Integer submissionsPerPage, String orderFields, Date minSentAt, Date maxSentAt);

	void fetchSubmissions(Integer page, Integer submissionsPerPage, String orderFields, Date minSentAt, Date maxSentAt, IShmSdkListener.ShmSubmissionsListener callback);

	/**
	 * Callback form of abandoning a submission. The Single overload below takes the same
	 * submission id and scannedAt list.
	 */
	void abandonSubmission(Integer submissionId, List<Integer> scannedAt, IShmSdkListener.ShmAbandonSubmissionListener callback);

	Single<ShmSubmission> abandonSubmission(Integer submissionId, List<Integer> scannedAt);

	void startVerifyBarcode(Activity activity, ShmOffer offer);
	// endregion
}
