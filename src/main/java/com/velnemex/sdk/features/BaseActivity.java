/*
 * Gives SDK screens a shared base: guarded creation, page logging, abandon dialogs, a loading
 * dialog, a retry prompt, button styling and a locale applied to the activity context. Subclasses
 * put their setup in onCreateSafe. onCreate reaches it only after SharedApplication answers and
 * the process type and RxPermissions are set. The abandon alert subscriptions are collected in
 * mCompositeDisposable and disposed in onDestroy. The analytics page named by getPageName is
 * logged in onPostCreate, and cancelling the whole process reports a ShmUserCancelledException to
 * the SDK.
 */
package com.velnemex.sdk.features;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.velnemex.sdk.R;
import com.velnemex.sdk.SharedApplication;
import com.velnemex.sdk.VelnemexSdk;
import com.velnemex.sdk.core.Action;
import com.velnemex.sdk.core.managers.LocaleManager;
import com.velnemex.sdk.core.model.sharedentities.ShmProcessType;
import com.velnemex.sdk.core.model.sharedentities.ShmUserCancelledException;
import com.velnemex.sdk.core.model.tracking.ShmAnalyticEvent;
import com.velnemex.sdk.core.model.tracking.ShmAnalyticPage;
import com.velnemex.sdk.features.commons.views.CommonAlert;
import com.velnemex.sdk.features.commons.views.LoaderAlert;
import com.velnemex.sdk.features.commons.views.VelnemexButton;

import com.tbruyelle.rxpermissions2.RxPermissions;

import java.util.HashMap;
import java.util.Map;

import androidx.appcompat.app.AppCompatActivity;

import io.reactivex.Single;

public abstract class BaseActivity extends AppCompatActivity implements ILoadableView {

    public static final String PROCESS_TYPE_KEY = "PROCESS_TYPE_KEY";

    /**
     * Holds the abandon alert subscriptions started here, so onDestroy disposes them along with
     * the activity.
     */
    public io.reactivex.disposables.CompositeDisposable mCompositeDisposable = new io.reactivex.disposables.CompositeDisposable();
    // Rx Permissions
    public RxPermissions mRxPermissions;

    // Process type
    public ShmProcessType mProcessType;
    /**
     * Created on the first showLoadingState call and reused afterwards.
     */
    public LoaderAlert mLoaderAlert;

    public LocaleManager mLocaleManager = new LocaleManager();

    /*
    * Lifecycle management.
    */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // onCreate is final so subclasses cannot bypass the guard below; their setup goes in
        // onCreateSafe.
        super.onCreate(savedInstanceState);
        try {
            // If the SDK application instance cannot be obtained, the activity closes before any
            // subclass setup runs.
            SharedApplication.getInstance();
        }
        catch (Exception e) {
            Log.d("BaseActivity", "Context lost, exit SDK");
            finish();
            return;
        }

        // Null when the launching intent carries no PROCESS_TYPE_KEY extra.
        mProcessType = (ShmProcessType) getIntent().getSerializableExtra(PROCESS_TYPE_KEY);
        mRxPermissions = new RxPermissions(this);
        onCreateSafe(savedInstanceState);
    }

    public void onCreateSafe(Bundle savedInstanceState) {

    }

    @Override
    public void onDestroy() {
        mCompositeDisposable.dispose();
        super.onDestroy();
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Screens that return null from getPageName are not logged.
        if (getPageName()!= null) {
            ((VelnemexSdk) VelnemexSdk.getInstance()).onLogPage(getPageName(), getPageParameters());
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
    }

    /*
     * Process cancel.
     */
    public void showAbandonProcess() {
        // A true result abandons the process; any other result leaves the screen as it is.
        io.reactivex.disposables.Disposable disposable = CommonAlert.newInstance(null, R.string.shm_common_abandon_submission_alert_instructions_label, null, R.string.shm_common_abandon_submission_alert_abort_button, R.string.shm_common_abandon_submission_alert_continue_button).showAlertForResult(getSupportFragmentManager()).subscribe(result -> {
            if (result) {
                abandonProcess();
            }
        });
        mCompositeDisposable.add(disposable);
    }

    public void abandonProcess() {
        ((VelnemexSdk) VelnemexSdk.getInstance()).onLogEvent(ShmAnalyticEvent.CANCEL_REQUEST_CASHBACK, new HashMap<>());
        // The activity finishes before the SDK is told, through onProcessError, that the user
        // cancelled.
        finish();
        ((VelnemexSdk) VelnemexSdk.getInstance()).onProcessError(new ShmUserCancelledException());
    }

    /*
     * Step cancel.
     */
    public void showAbandonStep() {
        // The overloads without a title use the default instruction string, and those without an
        // action pass null; every overload ends in showAbandonStep(int, Action).
        showAbandonStep(R.string.shm_abandon_additional_proof_alert_instructions_label, null);
    }

    public void showAbandonStep(Action confirmAction) {
        showAbandonStep(R.string.shm_abandon_additional_proof_alert_instructions_label, confirmAction);
    }

    public void showAbandonStep(int title) {
        showAbandonStep(title, null);
    }

    public void showAbandonStep(int title, Action confirmAction) {
        io.reactivex.disposables.Disposable disposable = CommonAlert.newInstance(null, title, null, R.string.shm_abandon_additional_proof_alert_confirm_button, R.string.shm_abandon_additional_proof_alert_cancel_button).showAlertForResult(getSupportFragmentManager()).subscribe(result -> {
            if (result) {
                // RESULT_CANCELED tells the calling activity that this step was abandoned; the
                // optional action runs only after finish has been requested.
                setResult(RESULT_CANCELED);
                finish();

                if (confirmAction != null) {
                    confirmAction.execute();
                }
            }
        });
        mCompositeDisposable.add(disposable);
    }

    /*
     * Loadable state.
     */
    @Override
    public void showLoadingState() {
        if (mLoaderAlert == null) {
            mLoaderAlert = LoaderAlert.Companion.newInstance();
        }
        // Skips show when the dialog is already visible, so repeated calls do not add it twice.
        if (!mLoaderAlert.isVisible()) {
            mLoaderAlert.show(getSupportFragmentManager());
        }
    }

    @Override
    public void hideLoadingState() {
        // Does nothing if showLoadingState was never called.
        if(mLoaderAlert != null) {
            mLoaderAlert.dismiss();
        }
    }


    /*
     * Retry Alert
     */
    public Single<Boolean> showRetryAlert(String errorMessage ) {
        // Returns the alert's Single without subscribing to it or adding it to
        // mCompositeDisposable, so disposal is left to the caller.
        return CommonAlert.newInstance(null, null, errorMessage, R.string.shm_common_retry_alert_retry_button, R.string.shm_common_retry_alert_cancel_button).showAlertForResult(getSupportFragmentManager());
    }

    /*
     * Buttons Style.
     */
    public void addPrimaryButtonStyle(VelnemexButton velnemexButton) {
        velnemexButton.setBackgroundResource(R.drawable.shm_primary_button_selector);
        velnemexButton.setTextColor(R.color.shm_primary_button_text_color);
    }

    public void addSecondaryButtonStyle(VelnemexButton velnemexButton) {
        velnemexButton.setBackgroundResource(R.drawable.shm_secondary_button_selector);
        velnemexButton.setTextColor(R.color.shm_secondary_button_text_color);
        velnemexButton.setIconColor(R.color.shm_secondary_button_text_color);
    }

    public abstract Map<String, String> getPageParameters();
    public abstract ShmAnalyticPage getPageName();

    /*
     * Locale override.
     */
    @Override
    public void attachBaseContext(Context newBase) {
        // Wraps the base context with the locale chosen by LocaleManager before resources are
        // created from it.
        super.attachBaseContext(mLocaleManager.setLocale(newBase));
    }

    @Override
    public void applyOverrideConfiguration(Configuration overrideConfiguration) {
        // On API 25 and lower, the locale is also written into the override configuration before
        // it is applied.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
            overrideConfiguration.setLocale(mLocaleManager.getLocale(BaseActivity.this));
        }
        super.applyOverrideConfiguration(overrideConfiguration);
    }

}
