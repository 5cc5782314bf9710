/*
 * Inflates the account header layout into a given parent and exposes its join button, profile
 * button and image, and the savings texts and group. The children are looked up one by one in
 * parent, in a fixed order. The first missing id ends the search with a NullPointerException
 * naming it. On success the binding is built with parent as root.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.Group;
import androidx.viewbinding.ViewBinding;

import com.obletix.ciapp.R;
import com.google.android.material.button.MaterialButton;

public final class HeaderAccountBinding implements ViewBinding {
	@NonNull
	public final View rootView;

	@NonNull
	public final MaterialButton joinButton;

	/**
	 * Typed as a plain View, so a view of any type carrying this id satisfies the lookup.
	 */
	@NonNull
	public final View profileButton;

	@NonNull
	public final ImageView profileImage;

	@NonNull
	public final TextView savingsAmount;

	/**
	 * A constraint Group, so the savings views can be shown or hidden together through one
	 * reference.
	 */
	@NonNull
	public final Group savingsGroup;

	@NonNull
	public final TextView savingsSaved;

	public HeaderAccountBinding(@NonNull View rootView, @NonNull MaterialButton joinButton,
		@NonNull View profileButton, @NonNull ImageView profileImage,
		@NonNull TextView savingsAmount, @NonNull Group savingsGroup,
		@NonNull TextView savingsSaved) {
		this.rootView = rootView;
		this.joinButton = joinButton;
		this.profileButton = profileButton;
		this.profileImage = profileImage;
		this.savingsAmount = savingsAmount;
		this.savingsGroup = savingsGroup;
		this.savingsSaved = savingsSaved;
	}

	@Override
	@NonNull
	public View getRoot() {
		return rootView;
	}

	@NonNull
	public static HeaderAccountBinding inflate(@NonNull LayoutInflater inflater,
			@NonNull ViewGroup parent) {
		// Fails before inflation if parent is null, naming the argument, since the annotation is
		// not checked at run time.
		if (parent == null) {
			throw new NullPointerException("parent");
		}
		inflater.inflate(R.layout.ui_view_header_account, parent);
		// Each step writes missingId before its lookup, so a break out of the block leaves the
		// failing id there. For example, if savingsGroup is absent, the message ends in
		// savingsGroup.
		String missingId;
		lookup: {
			missingId = "joinButton";
			MaterialButton joinButton = parent.findViewById(R.id.joinButton);
			if (joinButton == null) {
				break lookup;
			}

			missingId = "profileButton";
			View profileButton = parent.findViewById(R.id.profileButton);
			if (profileButton == null) {
				break lookup;
			}

			missingId = "profileImage";
			ImageView profileImage = parent.findViewById(R.id.profileImage);
			if (profileImage == null) {
				break lookup;
			}

			missingId = "savingsAmount";
			TextView savingsAmount = parent.findViewById(R.id.savingsAmount);
			if (savingsAmount == null) {
				break lookup;
			}

			missingId = "savingsGroup";
			Group savingsGroup = parent.findViewById(R.id.savingsGroup);
			if (savingsGroup == null) {
				break lookup;
			}

			missingId = "savingsSaved";
			TextView savingsSaved = parent.findViewById(R.id.savingsSaved);
			if (savingsSaved == null) {
				break lookup;
			}

			// parent is the root because the layout was attached to it rather than returned as a
			// separate view.
			return new HeaderAccountBinding(parent, joinButton, profileButton, profileImage, savingsAmount, savingsGroup, savingsSaved);
		}
		throw new NullPointerException("Missing required view with ID: ".concat(missingId));
	}
}
