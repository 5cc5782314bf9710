/*
 * Holds the views of a credentials form: a root and an inner LinearLayout, an email input, a
 * submit button, and optional password and confirmation inputs. There is no lookup method here.
 * Callers pass the views to the constructor and read the public fields.
 */
package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.obletix.ciapp.ui.molecules.PasswordValidatedTextInputView;
import com.obletix.ciapp.ui.molecules.TextInputView;
import com.google.android.material.button.MaterialButton;

public final class CredentialsFormBinding implements ViewBinding {
	@NonNull
	public final LinearLayout rootView;

	@NonNull
	public final LinearLayout container;

	@NonNull
	public final TextInputView emailInput;

	@NonNull
	public final MaterialButton submitButton;

	/**
	 * May be null, so the form can be bound without a password field. Callers must check it before
	 * use.
	 */
	@androidx.annotation.Nullable
	public final PasswordValidatedTextInputView passwordInput;

	/**
	 * May also be null, and nothing in the constructor ties its presence to passwordInput.
	 */
	@androidx.annotation.Nullable
	public final TextInputView confirmInput;

	public CredentialsFormBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout container,
		@NonNull TextInputView emailInput, @NonNull MaterialButton submitButton,
		@androidx.annotation.Nullable PasswordValidatedTextInputView passwordInput,
		@androidx.annotation.Nullable TextInputView confirmInput) {
		this.rootView = rootView;
		this.container = container;
		this.emailInput = emailInput;
		this.submitButton = submitButton;
		this.passwordInput = passwordInput;
		this.confirmInput = confirmInput;
	}

	@Override
	@NonNull
	public View getRoot() {
		return rootView;
	}
}
