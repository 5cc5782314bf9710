/*
 * Holds the views of a form with a ConstraintLayout root: a title header, message and footer
 * texts, one text input, and primary and secondary buttons. Every reference is required and set
 * once in the constructor, and getRoot returns the ConstraintLayout root.
 */
package app.ui.binding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.obletix.ciapp.ui.atoms.TitleHeaderView;
import com.obletix.ciapp.ui.molecules.TextInputView;
import com.google.android.material.button.MaterialButton;

public final class TitledFormBinding implements ViewBinding {
	@NonNull
	public final ConstraintLayout rootView;

	@NonNull
	public final TextView messageText;

	@NonNull
	public final TitleHeaderView titleHeader;

	@NonNull
	public final MaterialButton primaryButton;

	@NonNull
	public final TextView footerText;

	@NonNull
	public final TextInputView inputField;

	@NonNull
	public final MaterialButton secondaryButton;

	/**
	 * messageText and footerText share a type, as do the two buttons, so swapped arguments still
	 * compile. The argument order must follow the parameter list.
	 */
	public TitledFormBinding(@NonNull ConstraintLayout rootView, @NonNull TextView messageText,
		@NonNull TitleHeaderView titleHeader, @NonNull MaterialButton primaryButton,
		@NonNull TextView footerText, @NonNull TextInputView inputField,
		@NonNull MaterialButton secondaryButton) {
		this.rootView = rootView;
		this.messageText = messageText;
		this.titleHeader = titleHeader;
		this.primaryButton = primaryButton;
		this.footerText = footerText;
		this.inputField = inputField;
		this.secondaryButton = secondaryButton;
	}

	@Override
	@NonNull
	public View getRoot() {
		return rootView;
	}
}
