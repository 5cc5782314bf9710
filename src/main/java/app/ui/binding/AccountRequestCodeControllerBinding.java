/*
 * Binds the code-request layout to typed fields: header, description, a phone-number input, a
 * send-SMS button, a receive-call button and a disclaimer. inflate builds the tree and passes it
 * to bind. bind looks up the six children by ID under that root and throws at the first absent
 * one, so the private constructor only ever sees a complete set. The binding stores references
 * only; the views themselves belong to the inflated tree.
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

/** View binding of R.layout.account_request_code_controller, written as the generated one would be. */
public final class AccountRequestCodeControllerBinding implements ViewBinding {
	/**
	 * Root of the inflated tree; every other field is a descendant of it.
	 */
	@NonNull
	public final ConstraintLayout rootView;
	@NonNull
	public final TitleHeaderView titleHeaderView;
	@NonNull
	public final TextView descriptionTextView;
	@NonNull
	public final TextInputView phoneNumberInputText;
	@NonNull
	public final MaterialButton sendSmsButton;
	@NonNull
	public final MaterialButton receiveCallButton;
	@NonNull
	public final TextView disclaimerTextView;

	/**
	 * Private, so bind with its null checks is the only route to an instance.
	 */
	private AccountRequestCodeControllerBinding(@NonNull ConstraintLayout rootView, @NonNull TitleHeaderView titleHeaderView, @NonNull TextView descriptionTextView, @NonNull TextInputView phoneNumberInputText, @NonNull MaterialButton sendSmsButton, @NonNull MaterialButton receiveCallButton, @NonNull TextView disclaimerTextView) {
		this.rootView = rootView;
		this.titleHeaderView = titleHeaderView;
		this.descriptionTextView = descriptionTextView;
		this.phoneNumberInputText = phoneNumberInputText;
		this.sendSmsButton = sendSmsButton;
		this.receiveCallButton = receiveCallButton;
		this.disclaimerTextView = disclaimerTextView;
	}

	/**
	 * Returns the root typed as ConstraintLayout.
	 */
	@Override
	@NonNull
	public ConstraintLayout getRoot() {
		return rootView;
	}

	/**
	 * The parent supplies layout params during inflation but is not attached to there. Attachment
	 * happens only when attachToParent is true, which then needs a non-null parent.
	 */
	@NonNull
	public static AccountRequestCodeControllerBinding inflate(@NonNull LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
		View root = inflater.inflate(R.layout.account_request_code_controller, parent, false);
		if (attachToParent) parent.addView(root);
		return bind(root);
	}

	/**
	 * Checks run top to bottom: a layout lacking both sendSmsButton and receiveCallButton reports
	 * only sendSmsButton. IDs reused by other layouts, such as titleHeaderView, resolve only
	 * inside this root.
	 */
	@NonNull
	public static AccountRequestCodeControllerBinding bind(@NonNull View root) {
		TitleHeaderView titleHeaderView = root.findViewById(R.id.titleHeaderView);
		if (titleHeaderView == null) throw new NullPointerException("Missing required view with ID: titleHeaderView");
		TextView descriptionTextView = root.findViewById(R.id.descriptionTextView);
		if (descriptionTextView == null) throw new NullPointerException("Missing required view with ID: descriptionTextView");
		TextInputView phoneNumberInputText = root.findViewById(R.id.phoneNumberInputText);
		if (phoneNumberInputText == null) throw new NullPointerException("Missing required view with ID: phoneNumberInputText");
		MaterialButton sendSmsButton = root.findViewById(R.id.sendSmsButton);
		if (sendSmsButton == null) throw new NullPointerException("Missing required view with ID: sendSmsButton");
		MaterialButton receiveCallButton = root.findViewById(R.id.receiveCallButton);
		if (receiveCallButton == null) throw new NullPointerException("Missing required view with ID: receiveCallButton");
		TextView disclaimerTextView = root.findViewById(R.id.disclaimerTextView);
		if (disclaimerTextView == null) throw new NullPointerException("Missing required view with ID: disclaimerTextView");
		// The root is cast only after all six children are confirmed; a root that is not a
		// ConstraintLayout throws ClassCastException here.
		return new AccountRequestCodeControllerBinding((ConstraintLayout) root, titleHeaderView, descriptionTextView, phoneNumberInputText, sendSmsButton, receiveCallButton, disclaimerTextView);
	}
}
