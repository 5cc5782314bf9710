/*
 * Binds the redeem tab's list layout, whose root is the RecyclerView itself, so getRoot and
 * recyclerView return the same view. inflate creates it with parent-based layout params, attaches
 * it only on request and passes it to bind.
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
 * The binding of layout redeem_controller_retailers: the redeem tab's retailer list.
 */
public final class RedeemControllerRetailersBinding implements ViewBinding {
	@NonNull
	public final RecyclerView recyclerView;

	private RedeemControllerRetailersBinding(@NonNull RecyclerView recyclerView) {
		this.recyclerView = recyclerView;
	}

	@Override
	@NonNull
	public View getRoot() {
		return recyclerView;
	}

	@NonNull
	public static RedeemControllerRetailersBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
		View view = inflater.inflate(R.layout.redeem_controller_retailers, parent, false);
		if (attachToParent) {
			parent.addView(view);
		}
		return bind(view);
	}

	@NonNull
	public static RedeemControllerRetailersBinding bind(@NonNull View view) {
		// Throws ClassCastException if the layout's root is not a RecyclerView.
		return new RedeemControllerRetailersBinding((RecyclerView) view);
	}
}
