/*
 * Holds the inflated activity_main view, whose root is itself the ChangeHandlerFrameLayout.
 * inflate passes no parent, so the root comes back unattached and without parent layout params.
 */
package com.obletix.ciapp.databinding;

import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.bluelinelabs.conductor.ChangeHandlerFrameLayout;
import com.obletix.ciapp.R;

/**
 * The binding of layout activity_main: its root is the container the activity's router attaches to.
 */
public final class ActivityMainBinding implements ViewBinding {
	@NonNull
	public final ChangeHandlerFrameLayout controllerContainer;

	private ActivityMainBinding(@NonNull ChangeHandlerFrameLayout controllerContainer) {
		this.controllerContainer = controllerContainer;
	}

	@Override
	@NonNull
	public View getRoot() {
		return controllerContainer;
	}

	@NonNull
	public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
		View root = inflater.inflate(R.layout.activity_main, null, false);
		// Throws ClassCastException if the layout's root is not a ChangeHandlerFrameLayout.
		return new ActivityMainBinding((ChangeHandlerFrameLayout) root);
	}
}
