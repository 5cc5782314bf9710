/*
 * Binds the forgot-password layout to typed fields for its header, description, email input and
 * send-link button. inflate creates the tree and hands it to bind. bind confirms each child exists
 * under the root, in field order, before the private constructor stores them. No close icon is
 * looked up, unlike the sign-in and registration bindings.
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

/** View binding of R.layout.account_forgot_password_controller, written as the generated one would be. */
public final class AccountForgotPasswordControllerBinding implements ViewBinding {
	@NonNull
	public final ConstraintLayout rootView;
	@NonNull
	public final TitleHeaderView titleHeaderView;
	@NonNull
	public final TextView descriptionTextView;
	@NonNull
	public final TextInputView emailTextInputView;
	@NonNull
	public final MaterialButton sendLinkButton;

	/**
	 * Reached only through bind, whose checks guarantee non-null arguments.
	 */
	private AccountForgotPasswordControllerBinding(@NonNull ConstraintLayout rootView, @NonNull TitleHeaderView titleHeaderView, @NonNull TextView descriptionTextView, @NonNull TextInputView emailTextInputView, @NonNull MaterialButton sendLinkButton) {
		this.rootView = rootView;
		this.titleHeaderView = titleHeaderView;
		this.descriptionTextView = descriptionTextView;
		this.emailTextInputView = emailTextInputView;
		this.sendLinkButton = sendLinkButton;
	}

	@Override
	@NonNull
	public ConstraintLayout getRoot() {
		return rootView;
	}

	/**
	 * Inflating with attach false returns the layout root itself; the later addView call needs a
	 * non-null parent whenever attachToParent is true.
	 */
	@NonNull
	public static AccountForgotPasswordControllerBinding inflate(@NonNull LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
		View root = inflater.inflate(R.layout.account_forgot_password_controller, parent, false);
		if (attachToParent) parent.addView(root);
		return bind(root);
	}

	/**
	 * A missing ID throws a NullPointerException that names it, and later IDs are not checked. A
	 * view of the wrong class throws ClassCastException at its assignment.
	 */
	@NonNull
	public static AccountForgotPasswordControllerBinding bind(@NonNull View root) {
		TitleHeaderView titleHeaderView = root.findViewById(R.id.titleHeaderView);
		if (titleHeaderView == null) throw new NullPointerException("Missing required view with ID: titleHeaderView");
		TextView descriptionTextView = root.findViewById(R.id.descriptionTextView);
		if (descriptionTextView == null) throw new NullPointerException("Missing required view with ID: descriptionTextView");
		TextInputView emailTextInputView = root.findViewById(R.id.emailTextInputView);
		if (emailTextInputView == null) throw new NullPointerException("Missing required view with ID: emailTextInputView");
		MaterialButton sendLinkButton = root.findViewById(R.id.sendLinkButton);
		if (sendLinkButton == null) throw new NullPointerException("Missing required view with ID: sendLinkButton");
		// The cast of root to ConstraintLayout happens last and fails with ClassCastException on
		// any other root type.
		return new AccountForgotPasswordControllerBinding((ConstraintLayout) root, titleHeaderView, descriptionTextView, emailTextInputView, sendLinkButton);
	}
}
