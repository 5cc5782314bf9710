/*
 * Turns the sign-in layout into a typed holder of its nine child views: close icon, header, two
 * social sign-in buttons, email and password inputs, forgot-password text, sign-in button and
 * sign-up text. inflate creates the tree and delegates to bind, which resolves every child under
 * the given root before calling the private constructor. Once built, the binding never changes;
 * its final fields point at views owned by the tree returned from getRoot.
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

/** View binding of R.layout.account_controller_login, written as the generated one would be. */
public final class AccountControllerLoginBinding implements ViewBinding {
	/**
	 * Top of the layout; every other field is a descendant of this view.
	 */
	@NonNull
	public final ConstraintLayout rootView;
	@NonNull
	public final ImageView closeImage;
	@NonNull
	public final TitleHeaderView titleHeaderView;
	@NonNull
	public final MaterialButton signInWithFacebookButton;
	@NonNull
	public final MaterialButton signInWithAppleButton;
	@NonNull
	public final TextInputView emailTextInputView;
	@NonNull
	public final TextInputView passwordTextInputView;
	@NonNull
	public final TextView forgotPasswordTextView;
	@NonNull
	public final MaterialButton signInButton;
	@NonNull
	public final TextView signUpTextView;

	/**
	 * Reachable only through bind, so each argument has already passed a null check.
	 */
	private AccountControllerLoginBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView closeImage, @NonNull TitleHeaderView titleHeaderView, @NonNull MaterialButton signInWithFacebookButton, @NonNull MaterialButton signInWithAppleButton, @NonNull TextInputView emailTextInputView, @NonNull TextInputView passwordTextInputView, @NonNull TextView forgotPasswordTextView, @NonNull MaterialButton signInButton, @NonNull TextView signUpTextView) {
		this.rootView = rootView;
		this.closeImage = closeImage;
		this.titleHeaderView = titleHeaderView;
		this.signInWithFacebookButton = signInWithFacebookButton;
		this.signInWithAppleButton = signInWithAppleButton;
		this.emailTextInputView = emailTextInputView;
		this.passwordTextInputView = passwordTextInputView;
		this.forgotPasswordTextView = forgotPasswordTextView;
		this.signInButton = signInButton;
		this.signUpTextView = signUpTextView;
	}

	/**
	 * Returns the field itself rather than a View, which saves callers a cast when they need
	 * ConstraintLayout methods.
	 */
	@Override
	@NonNull
	public ConstraintLayout getRoot() {
		return rootView;
	}

	/**
	 * The parent may be null when attachToParent is false; it is then only absent as a source of
	 * layout params. With the flag true, parent.addView is called, so null is not allowed there.
	 */
	@NonNull
	public static AccountControllerLoginBinding inflate(@NonNull LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
		// The third argument is always false, so the inflater returns the layout root itself and
		// never the parent.
		View root = inflater.inflate(R.layout.account_controller_login, parent, false);
		if (attachToParent) parent.addView(root);
		return bind(root);
	}

	/**
	 * Each findViewById searches root and its descendants, so IDs shared with other layouts, such
	 * as closeImage, cannot pick up views outside this tree. The checks run top to bottom and
	 * throw at the first absent ID, so the message names just one view even if more are missing.
	 */
	@NonNull
	public static AccountControllerLoginBinding bind(@NonNull View root) {
		ImageView closeImage = root.findViewById(R.id.closeImage);
		if (closeImage == null) throw new NullPointerException("Missing required view with ID: closeImage");
		TitleHeaderView titleHeaderView = root.findViewById(R.id.titleHeaderView);
		if (titleHeaderView == null) throw new NullPointerException("Missing required view with ID: titleHeaderView");
		MaterialButton signInWithFacebookButton = root.findViewById(R.id.signInWithFacebookButton);
		if (signInWithFacebookButton == null) throw new NullPointerException("Missing required view with ID: signInWithFacebookButton");
		MaterialButton signInWithAppleButton = root.findViewById(R.id.signInWithAppleButton);
		if (signInWithAppleButton == null) throw new NullPointerException("Missing required view with ID: signInWithAppleButton");
		TextInputView emailTextInputView = root.findViewById(R.id.emailTextInputView);
		if (emailTextInputView == null) throw new NullPointerException("Missing required view with ID: emailTextInputView");
		TextInputView passwordTextInputView = root.findViewById(R.id.passwordTextInputView);
		if (passwordTextInputView == null) throw new NullPointerException("Missing required view with ID: passwordTextInputView");
		TextView forgotPasswordTextView = root.findViewById(R.id.forgotPasswordTextView);
		if (forgotPasswordTextView == null) throw new NullPointerException("Missing required view with ID: forgotPasswordTextView");
		MaterialButton signInButton = root.findViewById(R.id.signInButton);
		if (signInButton == null) throw new NullPointerException("Missing required view with ID: signInButton");
		TextView signUpTextView = root.findViewById(R.id.signUpTextView);
		if (signUpTextView == null) throw new NullPointerException("Missing required view with ID: signUpTextView");
		// Reached only when all nine lookups succeeded; the cast of root then fails with
		// ClassCastException if the layout is not rooted in a ConstraintLayout.
		return new AccountControllerLoginBinding((ConstraintLayout) root, closeImage, titleHeaderView, signInWithFacebookButton, signInWithAppleButton, emailTextInputView, passwordTextInputView, forgotPasswordTextView, signInButton, signUpTextView);
	}
}
