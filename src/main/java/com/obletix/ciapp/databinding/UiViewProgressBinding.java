/*
 * Binds the progress overlay layout: a ConstraintLayout root with the dummyButton view and the
 * status ImageView. inflate creates the view, attaches it only on request and hands it to bind,
 * which looks up both children and throws if either is absent before it casts the root.
 */
package com.obletix.ciapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.obletix.ciapp.R;

/**
 * The binding of layout ui_view_progress: the copy of the covered button and the status icon on it.
 */
public final class UiViewProgressBinding implements ViewBinding {
	@NonNull
	public final ConstraintLayout root;

	@NonNull
	public final View dummyButton;

	@NonNull
	public final ImageView statusIcon;

	private UiViewProgressBinding(@NonNull ConstraintLayout root, @NonNull View dummyButton, @NonNull ImageView statusIcon) {
		this.root = root;
		this.dummyButton = dummyButton;
		this.statusIcon = statusIcon;
	}

	@Override
	@NonNull
	public View getRoot() {
		return root;
	}

	@NonNull
	public static UiViewProgressBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
		View view = inflater.inflate(R.layout.ui_view_progress, parent, false);
		if (attachToParent) {
			parent.addView(view);
		}
		return bind(view);
	}

	@NonNull
	public static UiViewProgressBinding bind(@NonNull View view) {
		View dummyButton = view.findViewById(R.id.dummyButton);
		ImageView statusIcon = view.findViewById(R.id.statusIcon);
		// One check covers both ids, so the message does not say which of the two is absent.
		if (dummyButton == null || statusIcon == null) {
			throw new NullPointerException("Missing required view in ui_view_progress");
		}
		// The cast comes after the child checks, so a missing child is reported before a wrong
		// root type.
		return new UiViewProgressBinding((ConstraintLayout) view, dummyButton, statusIcon);
	}
}
