/*
 * Finds the email, password, zip, three checkbox and join button views of the
 * account_view_register_expandable_content layout and keeps them in final fields, so callers reach
 * them without repeated lookups. inflate creates the layout and hands its root to bind, which
 * looks up each child by id and builds the instance. bind can also be called on a root inflated
 * elsewhere. Lookups run in field order and stop at the first missing id, so an instance is never
 * built with a null child.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import com.google.android.material.button.MaterialButton;
import com.obletix.ciapp.R;
import com.obletix.ciapp.ui.molecules.PasswordValidatedTextInputView;
import com.obletix.ciapp.ui.molecules.TextInputView;

/** View binding of R.layout.account_view_register_expandable_content, written as the generated one would be. */
public final class AccountViewRegisterExpandableContentBinding implements ViewBinding {
	/**
	 * Public here and typed LinearLayout, and getRoot returns the same narrower type.
	 */
	@NonNull
	public final LinearLayout rootView;
	@NonNull
	public final TextInputView emailTextInputView;
	@NonNull
	public final PasswordValidatedTextInputView passwordValidatedTextInputView;
	@NonNull
	public final TextInputView zipTextInputView;
	@NonNull
	public final CheckBox termsCheckbox;
	@NonNull
	public final CheckBox privacyCheckbox;
	@NonNull
	public final CheckBox ccpaCheckbox;
	@NonNull
	public final MaterialButton joinButton;

	/**
	 * Private: instances come only from bind, which has checked each argument for null before this
	 * call.
	 */
	private AccountViewRegisterExpandableContentBinding(@NonNull LinearLayout rootView, @NonNull TextInputView emailTextInputView, @NonNull PasswordValidatedTextInputView passwordValidatedTextInputView, @NonNull TextInputView zipTextInputView, @NonNull CheckBox termsCheckbox, @NonNull CheckBox privacyCheckbox, @NonNull CheckBox ccpaCheckbox, @NonNull MaterialButton joinButton) {
		this.rootView = rootView;
		this.emailTextInputView = emailTextInputView;
		this.passwordValidatedTextInputView = passwordValidatedTextInputView;
		this.zipTextInputView = zipTextInputView;
		this.termsCheckbox = termsCheckbox;
		this.privacyCheckbox = privacyCheckbox;
		this.ccpaCheckbox = ccpaCheckbox;
		this.joinButton = joinButton;
	}

	@Override
	@NonNull
	public LinearLayout getRoot() {
		return rootView;
	}

	@NonNull
	public static AccountViewRegisterExpandableContentBinding inflate(@NonNull LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
		// attachToRoot stays false, so the inflater takes layout params from parent but does not
		// add the root; adding happens on the next line.
		View root = inflater.inflate(R.layout.account_view_register_expandable_content, parent, false);
		// parent may be null only when attachToParent is false; with true, addView on a null
		// parent throws NullPointerException.
		if (attachToParent) parent.addView(root);
		return bind(root);
	}

	@NonNull
	public static AccountViewRegisterExpandableContentBinding bind(@NonNull View root) {
		// findViewById searches root and its descendants, and each id is checked right after its
		// lookup. So for a layout missing both zipTextInputView and joinButton, the exception
		// names only zipTextInputView.
		TextInputView emailTextInputView = root.findViewById(R.id.emailTextInputView);
		if (emailTextInputView == null) throw new NullPointerException("Missing required view with ID: emailTextInputView");
		PasswordValidatedTextInputView passwordValidatedTextInputView = root.findViewById(R.id.passwordValidatedTextInputView);
		if (passwordValidatedTextInputView == null) throw new NullPointerException("Missing required view with ID: passwordValidatedTextInputView");
		TextInputView zipTextInputView = root.findViewById(R.id.zipTextInputView);
		if (zipTextInputView == null) throw new NullPointerException("Missing required view with ID: zipTextInputView");
		CheckBox termsCheckbox = root.findViewById(R.id.termsCheckbox);
		if (termsCheckbox == null) throw new NullPointerException("Missing required view with ID: termsCheckbox");
		CheckBox privacyCheckbox = root.findViewById(R.id.privacyCheckbox);
		if (privacyCheckbox == null) throw new NullPointerException("Missing required view with ID: privacyCheckbox");
		CheckBox ccpaCheckbox = root.findViewById(R.id.ccpaCheckbox);
		if (ccpaCheckbox == null) throw new NullPointerException("Missing required view with ID: ccpaCheckbox");
		MaterialButton joinButton = root.findViewById(R.id.joinButton);
		if (joinButton == null) throw new NullPointerException("Missing required view with ID: joinButton");
		// The root must be a LinearLayout; any other root type throws ClassCastException here,
		// even after every child was found.
		return new AccountViewRegisterExpandableContentBinding((LinearLayout) root, emailTextInputView, passwordValidatedTextInputView, zipTextInputView, termsCheckbox, privacyCheckbox, ccpaCheckbox, joinButton);
	}
}
