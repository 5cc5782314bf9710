package com.velnemex.sdk.features.commons.views;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;

/** Builds the SDK's alert dialogs; setView keeps the builder's own type for chaining. */
public class ShmAlertBuilder extends AlertDialog.Builder {

    public ShmAlertBuilder(Context context) {
        super(context);
    }

    @Override
    public ShmAlertBuilder setView(View view) {
        super.setView(view);
        return this;
    }
}
