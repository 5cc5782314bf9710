/*
 * Holds a form with a ConstraintLayout root, a title header, separate title and subtitle texts,
 * one text input, and primary and secondary buttons. Each of the seven references is required and
 * is only stored by the constructor.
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

public final class TwoButtonFormBinding implements ViewBinding {
	@NonNull
	public final ConstraintLayout rootView;

	@NonNull
	public final TextView titleText;

	@NonNull
	public final TextView subtitleText;

	@NonNull
	public final TextInputView inputField;

	@NonNull
	public final MaterialButton primaryButton;

	@NonNull
	public final MaterialButton secondaryButton;

	@NonNull
	public final TitleHeaderView titleHeader;

	/**
	 * titleText and subtitleText are both TextViews and the two buttons are both MaterialButtons,
	 * so swapped arguments still compile. The order must follow the parameter list.
	 */
	public TwoButtonFormBinding(@NonNull ConstraintLayout rootView, @NonNull TextView titleText,
		@NonNull TextView subtitleText, @NonNull TextInputView inputField,
		@NonNull MaterialButton primaryButton, @NonNull MaterialButton secondaryButton,
		@NonNull TitleHeaderView titleHeader) {
		this.rootView = rootView;
		this.titleText = titleText;
		this.subtitleText = subtitleText;
		this.inputField = inputField;
		this.primaryButton = primaryButton;
		this.secondaryButton = secondaryButton;
		this.titleHeader = titleHeader;
	}

	@Override
	@NonNull
	public View getRoot() {
		return rootView;
	}
}
