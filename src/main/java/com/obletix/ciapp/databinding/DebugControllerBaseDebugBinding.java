/*
 * Binds the debug menu layout. inflate creates the view, adds it to parent only when asked and
 * hands it to bind, which finds the RecyclerView by id and throws at once if the layout lacks it.
 */
package com.obletix.ciapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.obletix.ciapp.R;

/**
 * The binding of layout debug_controller_base_debug: the list of a debug menu's rows.
 */
public final class DebugControllerBaseDebugBinding implements ViewBinding {
	@NonNull
	private final View rootView;

	@NonNull
	public final RecyclerView recyclerView;

	private DebugControllerBaseDebugBinding(@NonNull View rootView, @NonNull RecyclerView recyclerView) {
		this.rootView = rootView;
		this.recyclerView = recyclerView;
	}

	@Override
	@NonNull
	public View getRoot() {
		return rootView;
	}

	@NonNull
	public static DebugControllerBaseDebugBinding inflate(@NonNull LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
		// Passing parent with attach false still gives the root parent-based layout params; the
		// addView below is what attaches it.
		View root = inflater.inflate(R.layout.debug_controller_base_debug, parent, false);
		if (attachToParent) {
			parent.addView(root);
		}
		return bind(root);
	}

	@NonNull
	public static DebugControllerBaseDebugBinding bind(@NonNull View rootView) {
		RecyclerView recyclerView = rootView.findViewById(R.id.recyclerView);
		if (recyclerView == null) {
			// A missing id fails here, when the binding is built, instead of later on first use.
			throw new NullPointerException("Missing required view with ID: recyclerView");
		}
		return new DebugControllerBaseDebugBinding(rootView, recyclerView);
	}
}
