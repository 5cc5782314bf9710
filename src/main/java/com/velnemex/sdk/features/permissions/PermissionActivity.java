/*
 * Screen that requests one runtime permission described by a PermissionConfiguration passed as an
 * Intent extra, acting both as the presenter's view and as its permission manager. onCreateSafe
 * hides all content and has the presenter request the permission at once. The request result, and
 * every onStart including a return from app settings, are checked against the actual grant state.
 * On grant it finishes with PERMISSION_GRANTED_RESULT; otherwise the presenter fills in
 * description and button, and the cancel icon leaves with PERMISSION_CANCEL_RESULT.
 */
package com.velnemex.sdk.features.permissions;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnemex.sdk.R;
import com.velnemex.sdk.core.managers.IPermissionManager;
import com.velnemex.sdk.core.model.permission.PermissionConfiguration;
import com.velnemex.sdk.core.model.tracking.ShmAnalyticPage;
import com.velnemex.sdk.features.BaseActivity;
import com.velnemex.sdk.features.commons.views.VelnemexButton;
import com.velnemex.sdk.helpers.ActivityHelper;

import java.util.Map;

public class PermissionActivity extends BaseActivity implements IPermissionManager, IPermissionView {

    //region Properties

    public static final int PERMISSION_GRANTED_RESULT = 55;
    public static final int PERMISSION_REVOKED_RESULT = 60;
    public static final int PERMISSION_CANCEL_RESULT = 68;

    public static final String PERMISSION_CONFIGURATION_KEY = "permission_configuration";

    public PermissionPresenter mPresenter;

    public ImageView mCancelImageView;

    public TextView mDescriptionTextView;

    public VelnemexButton mButton;

    //endregion

    //region - Intent Factory

    public static Intent newIntent(Activity activity, PermissionConfiguration configuration) {
        Intent intent = new Intent(activity, PermissionActivity.class);
        // onCreateSafe reads this back with getParcelableExtra under the same key, so the
        // configuration travels as a Parcelable.
        intent.putExtra(PERMISSION_CONFIGURATION_KEY, configuration);
        return intent;
    }

    //endregion

    //region - Lifecycle

    @Override
    public void onCreateSafe(Bundle savedInstanceState) {
        super.onCreateSafe(savedInstanceState);
        setContentView(R.layout.activity_permission);

        PermissionConfiguration configuration = getIntent().getParcelableExtra(PERMISSION_CONFIGURATION_KEY);

        // The activity is passed twice, as the view and as the permission manager.
        mPresenter = new PermissionPresenter(this, this, configuration);

        mCancelImageView = findViewById(R.id.permission_cancel_image_view);
        mCancelImageView.setOnClickListener(view -> mPresenter.cancelClicked());
        // These views stay hidden until showContent runs after a refusal, so a granted request
        // finishes without ever showing them.
        mCancelImageView.setVisibility(View.GONE);

        mDescriptionTextView = findViewById(R.id.permission_description_text_view);
        mDescriptionTextView.setVisibility(View.GONE);

        mButton = findViewById(R.id.permission_button_view);
        mButton.setVisibility(View.GONE);

        // Starts the permission request right away, after the views are found and hidden.
        mPresenter.onViewCreated();
    }

    @Override
    public void onStart() {
        super.onStart();
        mPresenter.onViewStarted();
    }

    //endregion

    //region - Page tracking

    @Override
    public ShmAnalyticPage getPageName() {
        return null;
    }

    @Override
    public Map<String, String> getPageParameters() {
        return null;
    }

    //endregion

    //region - IPermissionView implementation

    @Override
    public void askForPermission(PermissionConfiguration configuration) {

        // The emitted result and any error are both ignored in favour of a fresh
        // isPermissionGranted check, so the presenter always receives the real grant state.
        mRxPermissions
                .requestEach(configuration.getPermissionId())
                .subscribe(
                        permission -> mPresenter.onPermissionResult(isPermissionGranted(configuration)),
                        throwable -> mPresenter.onPermissionResult(isPermissionGranted(configuration))
                );
    }

    @Override
    public boolean canShowPermissionRational(PermissionConfiguration configuration) {
        // False whenever the app targets below M; otherwise the first emitted value is taken with
        // blockingFirst, blocking the calling thread until it arrives.
        return hasRunTimePermissions() && mRxPermissions.shouldShowRequestPermissionRationale(this, configuration.getPermissionId()).blockingFirst();
    }

    @Override
    public void goToApplicationSettings() {
        ActivityHelper.launchAppSettingsActivity(this);
    }

    @Override
    public void goToBack() {
        setResult(PERMISSION_CANCEL_RESULT);
        finish();
    }

    @Override
    public void finishWithSuccess() {
        setResult(PERMISSION_GRANTED_RESULT);
        finish();
    }

    @Override
    public void showContent(Data data) {
        mCancelImageView.setVisibility(View.VISIBLE);

        mDescriptionTextView.setText(data.getDescription());
        mDescriptionTextView.setVisibility(View.VISIBLE);

        // The button is shown only when the presenter set a text, which it does only for a
        // non-zero text resource; setIcon with 0 hides the icon.
        if (data.getButtonText() != null) {
            mButton.setText(data.getButtonText());
            mButton.setOnClickListener(data.getOnClickListener());
            mButton.setVisibility(View.VISIBLE);
            mButton.setIcon(data.getButtonIconRes());
        } else {
            mButton.setVisibility(View.GONE);
        }
    }

    //endregion

    //region - Activity Life Cycle

    @Override
    public void onBackPressed() {
        mPresenter.onBackPressed();
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    //endregion

    //region - IPermissionManager implementation

    @Override
    public boolean isPermissionGranted(PermissionConfiguration configuration) {
        // checkSelfPermission is used only when targeting M or later and running on M or later.
        if (hasRunTimePermissions() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return checkSelfPermission(configuration.getPermissionId()) == PackageManager.PERMISSION_GRANTED;
        } else {
            // Otherwise the compat helper is used, which can be called on any API level.
            return androidx.core.content.ContextCompat.checkSelfPermission(this, configuration.getPermissionId()) == PackageManager.PERMISSION_GRANTED;
        }
    }

    //endregion

    //region - Methods

    public boolean hasRunTimePermissions() {
        // Based on the app's target SDK, not the device's version; isPermissionGranted checks the
        // device version separately.
        return getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.M;
    }

    //endregion
}
