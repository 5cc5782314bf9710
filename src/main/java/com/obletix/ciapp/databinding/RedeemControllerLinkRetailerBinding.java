/*
 * Binds the retailer card-linking form, a ConstraintLayout whose child views the constructor looks
 * up by id in one pass. There is no bind method, so inflate is the only way in: it creates the
 * view with parent-based layout params, attaches it only on request, then casts the root and
 * builds the binding.
 */
package com.obletix.ciapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.button.MaterialButton;
import com.obletix.ciapp.R;
import com.obletix.ciapp.ui.atoms.TitleHeaderView;
import com.obletix.ciapp.ui.molecules.TextInputView;

/**
 * The binding of layout redeem_controller_link_retailer: the card number form of a retailer.
 */
public final class RedeemControllerLinkRetailerBinding implements ViewBinding {
	@NonNull
	private final ConstraintLayout rootView;
	@NonNull
	public final ImageView closeImage;
	@NonNull
	public final TitleHeaderView titleHeaderView;
	@NonNull
	public final TextView descriptionTextView;
	@NonNull
	public final TextInputView cardNumberTextInputView;
	@NonNull
	public final TextView contactOptionText;
	@NonNull
	public final TextView noteTextView;
	@NonNull
	public final MaterialButton linkCardButton;

	/**
	 * Each child is found under the root by its id, once, when the binding is built.
	 */
	private RedeemControllerLinkRetailerBinding(@NonNull ConstraintLayout rootView) {
		this.rootView = rootView;
		this.closeImage = rootView.findViewById(R.id.closeImage);
		this.titleHeaderView = rootView.findViewById(R.id.titleHeaderView);
		this.descriptionTextView = rootView.findViewById(R.id.descriptionTextView);
		this.cardNumberTextInputView = rootView.findViewById(R.id.cardNumberTextInputView);
		this.contactOptionText = rootView.findViewById(R.id.contactOptionText);
		this.noteTextView = rootView.findViewById(R.id.noteTextView);
		this.linkCardButton = rootView.findViewById(R.id.linkCardButton);
	}

	@Override
	@NonNull
	public ConstraintLayout getRoot() {
		return rootView;
	}

	@NonNull
	public static RedeemControllerLinkRetailerBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
		View view = inflater.inflate(R.layout.redeem_controller_link_retailer, parent, false);
		if (attachToParent) {
			parent.addView(view);
		}
		// Throws ClassCastException if the layout's root is not a ConstraintLayout.
		return new RedeemControllerLinkRetailerBinding((ConstraintLayout) view);
	}
}
