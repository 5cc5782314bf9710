/*
 * Binds the code-verification layout to typed fields: header, description, code input, verify
 * button, try-again button and try-again text. inflate creates the tree and delegates to bind.
 * bind fetches all six children by ID under the root, fails at the first missing one, and only
 * then calls the private constructor. Each instance is immutable after construction and points
 * into the tree returned by getRoot.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import com.google.android.material.button.MaterialButton;
import com.obletix.ciapp.R;
import com.obletix.ciapp.ui.atoms.TitleHeaderView;
import com.obletix.ciapp.ui.molecules.TextInputView;

/** View binding of R.layout.account_verify_code_controller, written as the generated one would be. */
public final class AccountVerifyCodeControllerBinding implements ViewBinding {
	/**
	 * Layout root; the six child fields all live beneath it.
	 */
	@NonNull
	public final ConstraintLayout rootView;
	@NonNull
	public final TitleHeaderView titleHeaderView;
	@NonNull
	public final TextView descriptionTextView;
	@NonNull
	public final TextInputView verificationCodeInputText;
	@NonNull
	public final MaterialButton verifyButton;
	@NonNull
	public final MaterialButton tryAgainButton;
	@NonNull
	public final TextView tryAgainDescriptionTextView;

	/**
	 * Called solely by bind after every argument passed its null check.
	 */
	private AccountVerifyCodeControllerBinding(@NonNull ConstraintLayout rootView, @NonNull TitleHeaderView titleHeaderView, @NonNull TextView descriptionTextView, @NonNull TextInputView verificationCodeInputText, @NonNull MaterialButton verifyButton, @NonNull MaterialButton tryAgainButton, @NonNull TextView tryAgainDescriptionTextView) {
		this.rootView = rootView;
		this.titleHeaderView = titleHeaderView;
		this.descriptionTextView = descriptionTextView;
		this.verificationCodeInputText = verificationCodeInputText;
		this.verifyButton = verifyButton;
		this.tryAgainButton = tryAgainButton;
		this.tryAgainDescriptionTextView = tryAgainDescriptionTextView;
	}

	/**
	 * Gives callers the root as a ConstraintLayout with no cast needed.
	 */
	@Override
	@NonNull
	public ConstraintLayout getRoot() {
		return rootView;
	}

	/**
	 * Inflation never attaches, so bind always receives the layout root. The optional addView that
	 * follows needs a non-null parent when attachToParent is true.
	 */
	@NonNull
	public static AccountVerifyCodeControllerBinding inflate(@NonNull LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
		View root = inflater.inflate(R.layout.account_verify_code_controller, parent, false);
		if (attachToParent) parent.addView(root);
		return bind(root);
	}

	/**
	 * Lookups follow field order and throw at the first null, naming that ID. A view found with
	 * the wrong class throws ClassCastException at its typed assignment.
	 */
	@NonNull
	public static AccountVerifyCodeControllerBinding bind(@NonNull View root) {
		TitleHeaderView titleHeaderView = root.findViewById(R.id.titleHeaderView);
		if (titleHeaderView == null) throw new NullPointerException("Missing required view with ID: titleHeaderView");
		TextView descriptionTextView = root.findViewById(R.id.descriptionTextView);
		if (descriptionTextView == null) throw new NullPointerException("Missing required view with ID: descriptionTextView");
		TextInputView verificationCodeInputText = root.findViewById(R.id.verificationCodeInputText);
		if (verificationCodeInputText == null) throw new NullPointerException("Missing required view with ID: verificationCodeInputText");
		MaterialButton verifyButton = root.findViewById(R.id.verifyButton);
		if (verifyButton == null) throw new NullPointerException("Missing required view with ID: verifyButton");
		MaterialButton tryAgainButton = root.findViewById(R.id.tryAgainButton);
		if (tryAgainButton == null) throw new NullPointerException("Missing required view with ID: tryAgainButton");
		TextView tryAgainDescriptionTextView = root.findViewById(R.id.tryAgainDescriptionTextView);
		if (tryAgainDescriptionTextView == null) throw new NullPointerException("Missing required view with ID: tryAgainDescriptionTextView");
		// Runs only after all six lookups succeeded; the cast throws ClassCastException if the
		// root is not a ConstraintLayout.
		return new AccountVerifyCodeControllerBinding((ConstraintLayout) root, titleHeaderView, descriptionTextView, verificationCodeInputText, verifyButton, tryAgainButton, tryAgainDescriptionTextView);
	}
}
