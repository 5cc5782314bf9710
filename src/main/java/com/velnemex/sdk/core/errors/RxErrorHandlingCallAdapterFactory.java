/*
 * Retrofit call adapter factory that hands each service method to the RxJava2 adapter and adds
 * error translation on top. For each method, get wraps the adapter RxJava2 picks, and adapt
 * replaces the error path of Completable, Single and Observable streams with asShmException.
 * HttpException status 401 logs out and 449 clears stored preferences, using static instances
 * shared by every wrapper. Statuses 404 and 422 become functional exceptions, and 400, 403 and 409
 * become technical exceptions carrying the parsed body. Any other error passes through unchanged.
 */
package com.velnemex.sdk.core.errors;

import com.velnemex.sdk.SharedApplication;
import com.velnemex.sdk.core.errors.exceptions.ShmFunctionalException;
import com.velnemex.sdk.core.errors.exceptions.ShmHttpErrorBodyException;
import com.velnemex.sdk.core.errors.exceptions.ShmTechnicalException;
import com.velnemex.sdk.core.managers.LogInManager;
import com.velnemex.sdk.core.stores.SdkStore;

import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.Call;
import retrofit2.CallAdapter;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

import io.reactivex.Completable;
import io.reactivex.CompletableSource;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import retrofit2.HttpException;

import io.reactivex.functions.Function;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Single;

public class RxErrorHandlingCallAdapterFactory extends CallAdapter.Factory {
    /**
     * Static, so every factory and wrapper shares this store and login manager; both are created
     * when the class is first loaded.
     */
    public static SdkStore mSdkStore = SdkStore.getInstance();
    public static LogInManager mLoginManager = new LogInManager();

    public final RxJava2CallAdapterFactory mRxJavaCallAdapterFactory = RxJava2CallAdapterFactory.create();

    public static CallAdapter.Factory create() {
        return new RxErrorHandlingCallAdapterFactory();
    }

    @Override
    public CallAdapter<?, ?> get(Type returnType, Annotation[] annotations, Retrofit retrofit) {
        // The RxJava2 adapter chosen for this return type does the real adapting; responseType and
        // the base stream come from it unchanged.
        return new RxCallAdapterWrapper<>(
                retrofit,
                mRxJavaCallAdapterFactory.get(returnType, annotations, retrofit)
        );
    }

    public static class RxCallAdapterWrapper<R> implements CallAdapter {

        public final Retrofit retrofit;
        public final CallAdapter wrapped;
        /**
         * Checked with contains; a status in neither list is handed back as the original
         * HttpException.
         */
        public final List<Integer> mFunctionalErrors = new ArrayList<Integer>(Arrays.asList(422, 404));
        public final List<Integer> mTechnicalErrors = new ArrayList<Integer>(Arrays.asList(400, 403, 409));

        public RxCallAdapterWrapper(Retrofit retrofit, CallAdapter wrapped) {
            this.retrofit = retrofit;
            this.wrapped = wrapped;
        }

        @Override
        public Type responseType() {
            return wrapped.responseType();
        }

        @Override
        public Object adapt(Call call) {
            // The RxJava2 adapter builds the stream first; values pass through and only the error
            // path is replaced.
            Object resp = wrapped.adapt(call);
            if (resp instanceof io.reactivex.Completable) {
                io.reactivex.Completable completable = (io.reactivex.Completable) resp;
                Function<Throwable, CompletableSource> errorMapper = error -> {
                    Throwable shmException = asShmException(error);
                    return Completable.error(shmException);
                };
                return completable.onErrorResumeNext(errorMapper);
            }
            if (resp instanceof Single) {
                Single single = (Single) resp;
                Function resumeFunction = error -> Single.error(asShmException((Throwable) error));
                return single.onErrorResumeNext(resumeFunction);
            }
            if (resp instanceof Observable) {
                Observable observable = (Observable) resp;
                return observable.onErrorResumeNext((Function<Throwable, ObservableSource>) error -> Observable.error(asShmException(error)));
            }

            // Any other adapted type, for example Flowable or Maybe, is rejected when the call is
            // adapted.
            throw new RuntimeException("Observable Type not supported");
        }

        private Throwable asShmException(Throwable throwable) {
            if (throwable instanceof HttpException) {
                HttpException exception = (HttpException) throwable;
                Response response = exception.response();
                int statusCode = response.code();

                // These side effects run before classification; 401 and 449 are in neither list,
                // so after logout or clearing preferences the HttpException itself is returned.
                if (statusCode == 401) {
                    mLoginManager.logout();
                } else if (statusCode == 449) {
                    mSdkStore.clearAllPreferences();
                }
                boolean isFunctionalError = mFunctionalErrors.contains(statusCode);
                boolean isTechnicalError = mTechnicalErrors.contains(statusCode);
                if (isFunctionalError || isTechnicalError) {
                    String errorBody;
                    try {
                        // The body is read once here; a read failure yields a
                        // ShmHttpErrorBodyException with no body text.
                        errorBody = response.errorBody().string();
                    } catch (IOException e) {
                        return new ShmHttpErrorBodyException("ErrorBody unavailable : " + exception.getMessage(), statusCode);
                    }

                    try {
                        // The body must be a JSON array; a single JSON object or malformed text
                        // throws and lands in the catch below, which keeps the raw text.
                        ApiErrorObject[] apiErrorObjectList = SharedApplication.getInstance().getGson().fromJson(errorBody, ApiErrorObject[].class);
                        // The lists are disjoint, so for example 422 with body [{"code":"x"}]
                        // gives a ShmFunctionalException with one entry whose code is x, while 409
                        // gives a ShmTechnicalException.
                        return isFunctionalError ? new ShmFunctionalException(apiErrorObjectList, statusCode, errorBody) : new ShmTechnicalException(apiErrorObjectList, statusCode, errorBody);
                    } catch (Exception e) {
                        // gson cannot parse the error as an ApiErrorObject array.
                        return new ShmHttpErrorBodyException("Gson ApiErrorObject array parsing failed : " + exception.getMessage(), statusCode, errorBody);
                    }
                }

            }
            // Non-HTTP errors, such as an IOException from the network, and unlisted statuses
            // reach the subscriber as they were.
            return throwable;
        }


    }
}
