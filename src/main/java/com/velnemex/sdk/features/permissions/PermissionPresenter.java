/*
 * Drives the permission screen: onViewCreated requests the permission, onViewStarted finishes as
 * soon as it is granted, and onPermissionResult either finishes with success or asks the view to
 * show explanatory content. The content's button either repeats the request or opens app settings,
 * chosen by whether a rationale can still be shown.
 */
package com.velnemex.sdk.features.permissions;

import android.content.Context;

import com.velnemex.sdk.SharedApplication;
import com.velnemex.sdk.core.managers.IPermissionManager;
import com.velnemex.sdk.core.model.permission.PermissionConfiguration;
import com.velnemex.sdk.features.BasePresenter;

public class PermissionPresenter extends BasePresenter<IPermissionView> {

    //region - Fields

    public IPermissionManager mPermissionManager;

    public PermissionConfiguration mConfiguration;

    //endregion

    //region - Constructor

    public PermissionPresenter(
            IPermissionView view,
            IPermissionManager permissionManager,
            PermissionConfiguration configuration) {

        super(view);
        mPermissionManager = permissionManager;
        mConfiguration = configuration;
    }

    //endregion

    //region - BasePresenter implementation

    @Override
    public void onViewCreated() {
        super.onViewCreated();
        mView.askForPermission(mConfiguration);
    }

    //endregion

    //region - Methods

    private void showContent() {

        // Decides both the button text and its action below; when false, the button opens app
        // settings instead of asking again.
        boolean canShowPermissionRational = mPermissionManager.canShowPermissionRational(mConfiguration);
        // Strings are resolved with the application context, not the activity's.
        Context context = SharedApplication.getInstance().getApplicationContext();

        IPermissionView.Data data = new IPermissionView.Data();
        data.setDescription(context.getString(mConfiguration.getDescriptionResId()));

        int buttonTextResId = mConfiguration.getButtonTextResId(canShowPermissionRational);
        // A text id of 0 leaves buttonText null, which the view treats as no button.
        if (buttonTextResId != 0) {
            data.setButtonText(context.getString(buttonTextResId));
        }

        data.setButtonIconRes(mConfiguration.getButtonIconResId());

        if (canShowPermissionRational) {
            data.setOnClickListener(view -> mView.askForPermission(mConfiguration));
        } else {
            data.setOnClickListener(view -> mView.goToApplicationSettings());
        }

        mView.showContent(data);
    }

    //endregion

    //region - Activity Lifecycle

    public void onBackPressed() {
        mView.goToBack();
    }

    public void onViewStarted() {
        // Runs on every start, so a permission granted elsewhere, such as in app settings, closes
        // the screen with success.
        if (mPermissionManager.isPermissionGranted(mConfiguration)) {
            mView.finishWithSuccess();
        }
    }
    //endregion

    //region User events handling

    public void onPermissionResult(boolean isGranted) {
        if (isGranted) {
            mView.finishWithSuccess();
        } else {
            showContent();
        }
    }

    public void askForPermissionClicked() {
        mView.askForPermission(mConfiguration);
    }

    public void cancelClicked() {
        mView.goToBack();
    }

    //endregion
}
