/*
 * Exposes the registration layout's seven child views as typed fields: close icon, header, sign-in
 * text, two social registration buttons, an expandable sign-up section and a disclaimer. The path
 * runs from inflate to bind to the private constructor. bind verifies every child exists under the
 * root before any instance is created, so a returned binding always has all fields set.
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
import com.obletix.ciapp.ui.molecules.ExpandableView;

/** View binding of R.layout.account_controller_register, written as the generated one would be. */
public final class AccountControllerRegisterBinding implements ViewBinding {
	@NonNull
	public final ConstraintLayout rootView;
	@NonNull
	public final ImageView closeImage;
	@NonNull
	public final TitleHeaderView titleHeaderView;
	@NonNull
	public final TextView signInTextView;
	@NonNull
	public final MaterialButton registerWithFacebookButton;
	@NonNull
	public final MaterialButton registerWithAppleButton;
	/**
	 * Holds the ExpandableView from this tree; its expand or collapse state lives in the view, not
	 * in the binding.
	 */
	@NonNull
	public final ExpandableView signUpExpandableView;
	@NonNull
	public final TextView disclaimerTextView;

	/**
	 * Called only from bind, after each argument was checked for null.
	 */
	private AccountControllerRegisterBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView closeImage, @NonNull TitleHeaderView titleHeaderView, @NonNull TextView signInTextView, @NonNull MaterialButton registerWithFacebookButton, @NonNull MaterialButton registerWithAppleButton, @NonNull ExpandableView signUpExpandableView, @NonNull TextView disclaimerTextView) {
		this.rootView = rootView;
		this.closeImage = closeImage;
		this.titleHeaderView = titleHeaderView;
		this.signInTextView = signInTextView;
		this.registerWithFacebookButton = registerWithFacebookButton;
		this.registerWithAppleButton = registerWithAppleButton;
		this.signUpExpandableView = signUpExpandableView;
		this.disclaimerTextView = disclaimerTextView;
	}

	/**
	 * Returns rootView as a ConstraintLayout rather than a plain View.
	 */
	@Override
	@NonNull
	public ConstraintLayout getRoot() {
		return rootView;
	}

	/**
	 * Inflates without attaching, so the returned view is the layout root; a null parent is
	 * accepted only when attachToParent is false.
	 */
	@NonNull
	public static AccountControllerRegisterBinding inflate(@NonNull LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
		View root = inflater.inflate(R.layout.account_controller_register, parent, false);
		// Manual attach keeps the value passed to bind as the layout root rather than the parent.
		if (attachToParent) parent.addView(root);
		return bind(root);
	}

	/**
	 * Resolves views top to bottom and throws at the first absent ID, naming it in the message.
	 * IDs also used by other layouts, such as titleHeaderView, resolve only within this root.
	 */
	@NonNull
	public static AccountControllerRegisterBinding bind(@NonNull View root) {
		ImageView closeImage = root.findViewById(R.id.closeImage);
		if (closeImage == null) throw new NullPointerException("Missing required view with ID: closeImage");
		TitleHeaderView titleHeaderView = root.findViewById(R.id.titleHeaderView);
		if (titleHeaderView == null) throw new NullPointerException("Missing required view with ID: titleHeaderView");
		TextView signInTextView = root.findViewById(R.id.signInTextView);
		if (signInTextView == null) throw new NullPointerException("Missing required view with ID: signInTextView");
		MaterialButton registerWithFacebookButton = root.findViewById(R.id.registerWithFacebookButton);
		if (registerWithFacebookButton == null) throw new NullPointerException("Missing required view with ID: registerWithFacebookButton");
		MaterialButton registerWithAppleButton = root.findViewById(R.id.registerWithAppleButton);
		if (registerWithAppleButton == null) throw new NullPointerException("Missing required view with ID: registerWithAppleButton");
		ExpandableView signUpExpandableView = root.findViewById(R.id.signUpExpandableView);
		if (signUpExpandableView == null) throw new NullPointerException("Missing required view with ID: signUpExpandableView");
		TextView disclaimerTextView = root.findViewById(R.id.disclaimerTextView);
		if (disclaimerTextView == null) throw new NullPointerException("Missing required view with ID: disclaimerTextView");
		// If root is not a ConstraintLayout, this cast throws ClassCastException, but only after
		// all seven lookups passed.
		return new AccountControllerRegisterBinding((ConstraintLayout) root, closeImage, titleHeaderView, signInTextView, registerWithFacebookButton, registerWithAppleButton, signUpExpandableView, disclaimerTextView);
	}
}
