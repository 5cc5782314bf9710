/*
 * Binds the offer details layout, a LinearLayout root holding the list and the activate button.
 * inflate builds the view, adds it to parent only when asked and passes it to bind, which casts
 * the root and looks up both children by id.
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

import com.google.android.material.button.MaterialButton;
import com.obletix.ciapp.R;

/**
 * The binding of layout rebates_controller_offer_details: the offer's sections and the activate button under them.
 */
public final class RebatesControllerOfferDetailsBinding implements ViewBinding {
	@NonNull
	public final LinearLayout root;

	@NonNull
	public final RecyclerView recyclerView;

	@NonNull
	public final MaterialButton activateButton;

	private RebatesControllerOfferDetailsBinding(@NonNull LinearLayout root, @NonNull RecyclerView recyclerView, @NonNull MaterialButton activateButton) {
		this.root = root;
		this.recyclerView = recyclerView;
		this.activateButton = activateButton;
	}

	@Override
	@NonNull
	public View getRoot() {
		return root;
	}

	@NonNull
	public static RebatesControllerOfferDetailsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
		// Inflating with attach false gives the root parent-based layout params without adding it,
		// so the addView below is the only attach.
		View view = inflater.inflate(R.layout.rebates_controller_offer_details, parent, false);
		if (attachToParent) {
			parent.addView(view);
		}
		return bind(view);
	}

	@NonNull
	public static RebatesControllerOfferDetailsBinding bind(@NonNull View view) {
		// The root cast throws ClassCastException when the layout's root is not a LinearLayout.
		return new RebatesControllerOfferDetailsBinding((LinearLayout) view, view.findViewById(R.id.recyclerView), view.findViewById(R.id.activateButton));
	}
}
