/*
 * Binds the offers list layout, whose root is the RecyclerView itself, so getRoot and recyclerView
 * are the same view. inflate creates it with parent-based layout params, attaches it only on
 * request and passes it to bind, which only casts it.
 */
package com.obletix.ciapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.obletix.ciapp.R;

/**
 * The binding of layout rebates_controller_offers: the offers tab's list.
 */
public final class RebatesControllerOffersBinding implements ViewBinding {
	@NonNull
	public final RecyclerView recyclerView;

	private RebatesControllerOffersBinding(@NonNull RecyclerView recyclerView) {
		this.recyclerView = recyclerView;
	}

	@Override
	@NonNull
	public View getRoot() {
		return recyclerView;
	}

	@NonNull
	public static RebatesControllerOffersBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
		View view = inflater.inflate(R.layout.rebates_controller_offers, parent, false);
		if (attachToParent) {
			parent.addView(view);
		}
		return bind(view);
	}

	@NonNull
	public static RebatesControllerOffersBinding bind(@NonNull View view) {
		// Throws ClassCastException if the layout's root is not a RecyclerView.
		return new RebatesControllerOffersBinding((RecyclerView) view);
	}
}
