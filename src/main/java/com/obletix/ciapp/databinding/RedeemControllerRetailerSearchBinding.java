/*
 * Binds the retailer search layout: a LinearLayout root holding the SearchBarView and the result
 * RecyclerView. Without a bind method, inflate does all the work: it creates the view with
 * parent-based layout params, adds it to parent only if asked, then casts the root and looks up
 * both children by id.
 */
package com.obletix.ciapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.obletix.ciapp.R;
import com.obletix.ciapp.ui.atoms.SearchBarView;

/**
 * The binding of layout redeem_controller_retailer_search: the search bar over the result list.
 */
public final class RedeemControllerRetailerSearchBinding implements ViewBinding {
	/**
	 * The root is private, so it is reached only through getRoot, typed as View.
	 */
	@NonNull
	private final LinearLayout rootView;
	@NonNull
	public final SearchBarView searchBarView;
	@NonNull
	public final RecyclerView recyclerView;

	private RedeemControllerRetailerSearchBinding(@NonNull LinearLayout rootView, @NonNull SearchBarView searchBarView,
			@NonNull RecyclerView recyclerView) {
		this.rootView = rootView;
		this.searchBarView = searchBarView;
		this.recyclerView = recyclerView;
	}

	@Override
	@NonNull
	public View getRoot() {
		return rootView;
	}

	@NonNull
	public static RedeemControllerRetailerSearchBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
		View view = inflater.inflate(R.layout.redeem_controller_retailer_search, parent, false);
		if (attachToParent) {
			parent.addView(view);
		}
		return new RedeemControllerRetailerSearchBinding((LinearLayout) view,
				view.findViewById(R.id.searchBarView), view.findViewById(R.id.recyclerView));
	}
}
