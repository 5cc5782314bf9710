/*
 * Inflates or wraps the PayPal-linking layout and exposes its eight child views as typed final
 * fields. inflate builds the view tree and hands it to bind. bind looks up each child by ID inside
 * that root, stops at the first missing one, and passes the results to the private constructor.
 * Callers then read the fields or getRoot, and the instance only holds references to views that
 * live in the inflated tree.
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
import com.obletix.ciapp.ui.atoms.TitleHeaderView;
import com.obletix.ciapp.ui.molecules.TextInputView;

/** View binding of R.layout.account_controller_link_paypal, written as the generated one would be. */
public final class AccountControllerLinkPaypalBinding implements ViewBinding {
	@NonNull
	public final ConstraintLayout rootView;
	@NonNull
	public final ImageView closeImage;
	@NonNull
	public final TitleHeaderView header;
	@NonNull
	public final TextView description;
	@NonNull
	public final TextInputView firstNameInput;
	@NonNull
	public final TextInputView lastNameInput;
	@NonNull
	public final TextInputView emailInput;
	@NonNull
	public final MaterialButton linkPayPalButton;
	@NonNull
	public final MaterialButton laterButton;

	/**
	 * Private, so instances come only from bind, which has already checked every argument against
	 * null.
	 */
	private AccountControllerLinkPaypalBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView closeImage, @NonNull TitleHeaderView header, @NonNull TextView description, @NonNull TextInputView firstNameInput, @NonNull TextInputView lastNameInput, @NonNull TextInputView emailInput, @NonNull MaterialButton linkPayPalButton, @NonNull MaterialButton laterButton) {
		this.rootView = rootView;
		this.closeImage = closeImage;
		this.header = header;
		this.description = description;
		this.firstNameInput = firstNameInput;
		this.lastNameInput = lastNameInput;
		this.emailInput = emailInput;
		this.linkPayPalButton = linkPayPalButton;
		this.laterButton = laterButton;
	}

	/**
	 * Narrows the View return type of ViewBinding to ConstraintLayout, so callers need no cast.
	 */
	@Override
	@NonNull
	public ConstraintLayout getRoot() {
		return rootView;
	}

	/**
	 * Passing parent while inflating lets it supply layout params for the root. Attachment is left
	 * to the next step, so a true flag needs a non-null parent.
	 */
	@NonNull
	public static AccountControllerLinkPaypalBinding inflate(@NonNull LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
		View root = inflater.inflate(R.layout.account_controller_link_paypal, parent, false);
		// Attaching after inflation keeps root as the layout's own top view; with attachToRoot
		// true, LayoutInflater would return the parent instead, and bind would search the wrong
		// view.
		if (attachToParent) parent.addView(root);
		return bind(root);
	}

	/**
	 * Resolves children in declaration order, and the first null lookup throws a
	 * NullPointerException naming that ID. A layout missing several views therefore reports only
	 * the earliest one, and a child of another class fails with ClassCastException at its
	 * assignment.
	 */
	@NonNull
	public static AccountControllerLinkPaypalBinding bind(@NonNull View root) {
		ImageView closeImage = root.findViewById(R.id.closeImage);
		if (closeImage == null) throw new NullPointerException("Missing required view with ID: closeImage");
		TitleHeaderView header = root.findViewById(R.id.header);
		if (header == null) throw new NullPointerException("Missing required view with ID: header");
		TextView description = root.findViewById(R.id.description);
		if (description == null) throw new NullPointerException("Missing required view with ID: description");
		TextInputView firstNameInput = root.findViewById(R.id.firstNameInput);
		if (firstNameInput == null) throw new NullPointerException("Missing required view with ID: firstNameInput");
		TextInputView lastNameInput = root.findViewById(R.id.lastNameInput);
		if (lastNameInput == null) throw new NullPointerException("Missing required view with ID: lastNameInput");
		TextInputView emailInput = root.findViewById(R.id.emailInput);
		if (emailInput == null) throw new NullPointerException("Missing required view with ID: emailInput");
		MaterialButton linkPayPalButton = root.findViewById(R.id.linkPayPalButton);
		if (linkPayPalButton == null) throw new NullPointerException("Missing required view with ID: linkPayPalButton");
		MaterialButton laterButton = root.findViewById(R.id.laterButton);
		if (laterButton == null) throw new NullPointerException("Missing required view with ID: laterButton");
		// The root cast runs only after every child was found, and it throws ClassCastException if
		// the layout's top element is not a ConstraintLayout.
		return new AccountControllerLinkPaypalBinding((ConstraintLayout) root, closeImage, header, description, firstNameInput, lastNameInput, emailInput, linkPayPalButton, laterButton);
	}
}
