/*
 * Retrofit endpoints under me/ for product scans and verification, submissions and upload URLs,
 * each returning an RxJava Single. Path parameters fill the braces in the route, query parameters
 * are appended to the URL, and bodies are serialized by the client's converter.
 */
package com.velnemex.sdk.core.services.api;

import com.velnemex.sdk.core.model.scan.ProductSelectionRequest;
import com.velnemex.sdk.core.model.scan.ScanResponse;
import com.velnemex.sdk.core.model.sharedentities.ShmProduct;
import com.velnemex.sdk.core.model.sharedentities.ShmSubmission;
import com.velnemex.sdk.core.model.submission.AbandonSubmission;
import com.velnemex.sdk.core.model.submission.PostSubmission;
import com.velnemex.sdk.core.model.submission.PutSubmission;
import com.velnemex.sdk.core.model.upload.UploadInfo;
import com.velnemex.sdk.core.model.upload.UploadInfoRequest;

import okhttp3.ResponseBody;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

import java.util.Date;
import java.util.List;

import io.reactivex.Single;

public interface AuthenticatedApi {
    @POST("me/offers/{offer_id}/products/{product_id}/scan")
    Single<ScanResponse> trackProductScan(@Path("offer_id") Integer offerId,
                                          @Path("product_id") Integer productId,
                                          @Body ProductSelectionRequest productSelectionRequest);

    /**
     * create is sent as the submission query parameter; Retrofit leaves out a null query
     * parameter.
     */
    @POST("me/offers/{offer_id}/products/verify")
    Single<List<ShmProduct>> verifyProduct(@Path("offer_id") Integer offerId,
                                                      @Query("submission") Boolean create,
                                                      @Body ProductSelectionRequest productSelectionRequest);

    /**
     * Wrapped in Response, so the caller gets the status code and headers, and a non-2xx reply
     * does not fail the Single.
     */
    @POST("me/submissions")
    Single<Response<ResponseBody>> sendSubmission(@Body PostSubmission postSubmission);

    /**
     * Retrofit binds parameters by annotation, so the body coming before the path id here changes
     * nothing.
     */
    @PUT("me/submissions/{id}")
    Single<ShmSubmission> updateSubmission(@Body PutSubmission putSubmission,
                                                    @Path("id") Integer submissionId);

    @POST("me/submissions/{submission_id}/abandon")
    Single<ShmSubmission> abandonSubmission(@Path("submission_id") Integer submissionId,
                                                     @Body AbandonSubmission abandonSubmission);

    /**
     * Retrofit drops any null query parameter, so only the filters, paging and sort that are given
     * get sent.
     */
    @GET("me/submissions")
    Single<List<ShmSubmission>> getSubmissions(@Query("offer_id") Long osffer_id,
                                                       @Query("limit") Integer limit,
                                                       @Query("offset") Integer offset,
                                                       @Query("sort") String sort,
                                                       @Query("submitted_after") Date submittedAfter,
                                                       @Query("submitted_before") Date submittedBefore);

    @GET("me/submissions/{submission_id}")
    Single<ShmSubmission> getSubmission(@Path("submission_id") Integer submissionId);

    /**
     * Yields the UploadInfo that UploadService.retrieveUploadInfo passes back to its caller.
     */
    @POST("me/upload_urls")
    Single<UploadInfo> generateUploadUrl(@Body UploadInfoRequest uploadInfoRequest);
}
