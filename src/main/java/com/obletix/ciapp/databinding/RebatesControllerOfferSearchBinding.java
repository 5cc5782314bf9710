/*
 * Binds the offer search layout: a LinearLayout root with the SearchBarView over the result
 * RecyclerView. inflate creates the view unattached with parent-based layout params, adds it to
 * parent only when attachToParent is set, and bind casts the root and fetches both children by id.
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
 * The binding of layout rebates_controller_offer_search: the search bar over the result list.
 */
public final class RebatesControllerOfferSearchBinding implements ViewBinding {
	@NonNull
	public final LinearLayout root;

	@NonNull
	public final SearchBarView searchBarView;

	@NonNull
	public final RecyclerView recyclerView;

	private RebatesControllerOfferSearchBinding(@NonNull LinearLayout root, @NonNull SearchBarView searchBarView, @NonNull RecyclerView recyclerView) {
		this.root = root;
		this.searchBarView = searchBarView;
		this.recyclerView = recyclerView;
	}

	@Override
	@NonNull
	public View getRoot() {
		return root;
	}

	@NonNull
	public static RebatesControllerOfferSearchBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
		View view = inflater.inflate(R.layout.rebates_controller_offer_search, parent, false);
		if (attachToParent) {
			// Passing attachToParent true needs a non-null parent.
			parent.addView(view);
		}
		return bind(view);
	}

	@NonNull
	public static RebatesControllerOfferSearchBinding bind(@NonNull View view) {
		// bind can also be used on its own for a view inflated elsewhere, as long as its root is a
		// LinearLayout.
		return new RebatesControllerOfferSearchBinding((LinearLayout) view, view.findViewById(R.id.searchBarView), view.findViewById(R.id.recyclerView));
	}
}
