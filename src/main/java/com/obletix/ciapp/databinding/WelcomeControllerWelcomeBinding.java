/*
 * Binds the welcome screen layout, a ConstraintLayout root with a title and the get started
 * button. inflate is the only entry point: it creates the view with parent-based layout params,
 * attaches it when asked, and builds the binding from the cast root and two id lookups.
 */
package com.obletix.ciapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.button.MaterialButton;
import com.obletix.ciapp.R;

/**
 * The binding of layout welcome_controller_welcome: a title and the "get started" button.
 */
public final class WelcomeControllerWelcomeBinding implements ViewBinding {
	@NonNull
	public final ConstraintLayout root;

	@NonNull
	public final TextView title;

	@NonNull
	public final MaterialButton getStartedButton;

	private WelcomeControllerWelcomeBinding(@NonNull ConstraintLayout root, @NonNull TextView title,
			@NonNull MaterialButton getStartedButton) {
		this.root = root;
		this.title = title;
		this.getStartedButton = getStartedButton;
	}

	@Override
	@NonNull
	public View getRoot() {
		return root;
	}

	@NonNull
	public static WelcomeControllerWelcomeBinding inflate(@NonNull LayoutInflater inflater,
			ViewGroup parent, boolean attachToParent) {
		View view = inflater.inflate(R.layout.welcome_controller_welcome, parent, false);
		if (attachToParent) {
			parent.addView(view);
		}
		// The button is looked up by the layout's id get_started_button, spelled differently from
		// the field getStartedButton.
		return new WelcomeControllerWelcomeBinding((ConstraintLayout) view,
				view.findViewById(R.id.title), view.findViewById(R.id.get_started_button));
	}
}
