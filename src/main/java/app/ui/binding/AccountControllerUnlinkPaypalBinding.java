/*
 * Binds the PayPal-unlinking layout, with a logo, description, email text and unlink button, to
 * typed final fields. inflate creates the tree and delegates to bind. bind finds each child under
 * the root, throws for the first one missing, and then builds the instance.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import com.google.android.material.button.MaterialButton;
import com.obletix.ciapp.R;

/** View binding of R.layout.account_controller_unlink_paypal, written as the generated one would be. */
public final class AccountControllerUnlinkPaypalBinding implements ViewBinding {
	@NonNull
	public final ConstraintLayout rootView;
	@NonNull
	public final ImageView logo;
	@NonNull
	public final TextView description;
	@NonNull
	public final TextView email;
	@NonNull
	public final MaterialButton unlinkButton;

	private AccountControllerUnlinkPaypalBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView logo, @NonNull TextView description, @NonNull TextView email, @NonNull MaterialButton unlinkButton) {
		this.rootView = rootView;
		this.logo = logo;
		this.description = description;
		this.email = email;
		this.unlinkButton = unlinkButton;
	}

	@Override
	@NonNull
	public ConstraintLayout getRoot() {
		return rootView;
	}

	@NonNull
	public static AccountControllerUnlinkPaypalBinding inflate(@NonNull LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
		View root = inflater.inflate(R.layout.account_controller_unlink_paypal, parent, false);
		// When true, parent receives the view here and must not be null; when false, the caller
		// attaches getRoot itself.
		if (attachToParent) parent.addView(root);
		return bind(root);
	}

	/**
	 * findViewById is scoped to root, so the description ID, which the linking layout also uses,
	 * resolves only to this tree's view. Lookups run in field order and stop at the first null.
	 */
	@NonNull
	public static AccountControllerUnlinkPaypalBinding bind(@NonNull View root) {
		ImageView logo = root.findViewById(R.id.logo);
		if (logo == null) throw new NullPointerException("Missing required view with ID: logo");
		TextView description = root.findViewById(R.id.description);
		if (description == null) throw new NullPointerException("Missing required view with ID: description");
		TextView email = root.findViewById(R.id.email);
		if (email == null) throw new NullPointerException("Missing required view with ID: email");
		MaterialButton unlinkButton = root.findViewById(R.id.unlinkButton);
		if (unlinkButton == null) throw new NullPointerException("Missing required view with ID: unlinkButton");
		// Runs only after all four children were found, and throws ClassCastException if the root
		// is not a ConstraintLayout.
		return new AccountControllerUnlinkPaypalBinding((ConstraintLayout) root, logo, description, email, unlinkButton);
	}
}
