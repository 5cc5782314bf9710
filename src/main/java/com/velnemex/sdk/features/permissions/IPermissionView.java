/*
 * Contract the permission presenter drives: request the permission, leave with success or cancel,
 * open app settings, or show explanatory content. Data carries what showContent renders;
 * PermissionActivity hides the button when buttonText is null and hides the icon when
 * buttonIconRes is 0.
 */
package com.velnemex.sdk.features.permissions;

import android.view.View;

import com.velnemex.sdk.core.model.permission.PermissionConfiguration;
import com.velnemex.sdk.features.BasePresenter;

public interface IPermissionView extends BasePresenter.IView {

    void askForPermission(PermissionConfiguration configuration);

    void goToApplicationSettings();

    void goToBack();

    void finishWithSuccess();

    void showContent(Data data);

    class Data {
        public String description;
        public String buttonText;
        public int buttonIconRes;
        /**
         * Set by the presenter either to request the permission again or to open app settings,
         * depending on whether a rationale can be shown.
         */
        public View.OnClickListener onClickListener;

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public String getButtonText() {
            return buttonText;
        }

        public void setButtonText(String buttonText) {
            this.buttonText = buttonText;
        }

        public int getButtonIconRes() {
            return buttonIconRes;
        }

        public void setButtonIconRes(int buttonIconRes) {
            this.buttonIconRes = buttonIconRes;
        }

        public View.OnClickListener getOnClickListener() {
            return onClickListener;
        }

        public void setOnClickListener(View.OnClickListener onClickListener) {
            this.onClickListener = onClickListener;
        }
    }
}
