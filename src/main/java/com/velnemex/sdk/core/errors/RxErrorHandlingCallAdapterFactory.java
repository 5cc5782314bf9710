package com.velnemex.sdk.core.errors;

import com.velnemex.sdk.SharedApplication;
import com.velnemex.sdk.core.errors.exceptions.ShmFunctionalException;
import com.velnemex.sdk.core.errors.exceptions.ShmHttpErrorBodyException;
import com.velnemex.sdk.core.errors.exceptions.ShmTechnicalException;
import com.velnemex.sdk.core.managers.LogInManager;
import com.velnemex.sdk.core.stores.SdkStore;

import h0.b0_2;
import h0.c0_2;
import h0.d;
import h0.e;
import h0.h0.a.g;

import io.reactivex.internal.operators.single.SingleResumeNext;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import retrofit2.HttpException;

import y.b.e0.h;
import y.b.p;
import y.b.s_2;
import y.b.w_2;

/**
 * Retrofit call adapter factory that wraps the default adapter, so errors from every API call
 * reach subscribers as Shm exceptions.
 */
public class RxErrorHandlingCallAdapterFactory extends e.a {
    public static SdkStore mSdkStore = SdkStore.getInstance();
    public static LogInManager mLoginManager = new LogInManager();

    public final g mRxJavaCallAdapterFactory = new g(null, false);

    public static e.a create() {
        return new RxErrorHandlingCallAdapterFactory();
    }

    @Override
    public e<?, ?> get(Type returnType, Annotation[] annotations, c0_2 retrofit) {
        return new RxCallAdapterWrapper<>(
                retrofit,
                mRxJavaCallAdapterFactory.get(returnType, annotations, retrofit)
        );
    }

    /**
     * Only the error path changes; the response type and successful results come from the wrapped
     * adapter.
     */
    public static class RxCallAdapterWrapper<R> implements e {

        public final c0_2 retrofit;
        public final e wrapped;
        /**
         * 404 and 422 become ShmFunctionalException; 400, 403 and 409 become
         * ShmTechnicalException. Any other status passes through unchanged.
         */
        public final List<Integer> mFunctionalErrors = new ArrayList<Integer>(Arrays.asList(422, 404));
        public final List<Integer> mTechnicalErrors = new ArrayList<Integer>(Arrays.asList(400, 403, 409));

        public RxCallAdapterWrapper(c0_2 retrofit, e wrapped) {
            this.retrofit = retrofit;
            this.wrapped = wrapped;
        }

        @Override
        public Type responseType() {
            return wrapped.responseType();
        }

        @Override
        public Object adapt(d call) {
            Object resp = wrapped.adapt(call);
            if (resp instanceof y.b.a) {
                y.b.a completable = (y.b.a) resp;
                h<Throwable, y.b.e> errorMapper = error -> {
                    Throwable shmException = asShmException(error);
                    y.b.f0.b.a.a(shmException, "error is null");
                    return new y.b.f0.e.a.d(shmException);
                };
                y.b.f0.b.a.a(errorMapper, "errorMapper is null");
                return new y.b.f0.e.a.g(completable, errorMapper);
            }
            if (resp instanceof w_2) {
                w_2 single = (w_2) resp;
                h resumeFunction = error -> w_2.a(asShmException((Throwable) error));
                y.b.f0.b.a.a(resumeFunction, "resumeFunctionInCaseOfError is null");
                return new SingleResumeNext<>(single, resumeFunction);
            }
            if (resp instanceof p) {
                p observable = (p) resp;
                return observable.d((h<Throwable, s_2>) error -> p.a(asShmException(error)));
            }

            // Only the three stream types handled above are supported; any other return type fails
            // here when the call is adapted.
            throw new RuntimeException("Observable Type not supported");
        }

        /**
         * Non-HTTP errors are returned unchanged. A 401 logs the user out and a 449 clears all
         * stored preferences, but both still surface as the original HttpException.
         */
        private Throwable asShmException(Throwable throwable) {
            if (throwable instanceof HttpException) {
                HttpException exception = (HttpException) throwable;
                b0_2 response = exception.response;
                int statusCode = response.a.c;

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
                        // A body that cannot be read gives ShmHttpErrorBodyException with no body
                        // attached.
                        errorBody = response.c.e();
                    } catch (IOException e) {
                        return new ShmHttpErrorBodyException("ErrorBody unavailable : " + e.getMessage(), statusCode);
                    }

                    try {
                        // The body must be a JSON array; e.g. a 404 with body [{"code":"x"}] gives
                        // a ShmFunctionalException whose message is "x ".
                        ApiErrorObject[] apiErrorObjectList = SharedApplication.getInstance().getGson().a(errorBody, ApiErrorObject[].class);
                        return isFunctionalError ? new ShmFunctionalException(apiErrorObjectList, statusCode, errorBody) : new ShmTechnicalException(apiErrorObjectList, statusCode, errorBody);
                    } catch (Exception e) {
                        // gson cannot parse the error as an ApiErrorObject array.
                        return new ShmHttpErrorBodyException("Gson ApiErrorObject array parsing failed : " + e.getMessage(), statusCode, errorBody);
                    }
                }

            }
            return throwable;
        }


    }
}
