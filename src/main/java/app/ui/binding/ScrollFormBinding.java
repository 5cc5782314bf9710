/*
 * Holds the views of a scrolling form with a ConstraintLayout root: a title header, message text,
 * email input, scroll view and submit button. All six references are required and are only stored
 * by the constructor. getRoot returns the ConstraintLayout.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.obletix.ciapp.ui.atoms.TitleHeaderView;
import com.obletix.ciapp.ui.molecules.TextInputView;
import com.google.android.material.button.MaterialButton;

public final class ScrollFormBinding implements ViewBinding {
	@NonNull
	public final ConstraintLayout rootView;

	@NonNull
	public final TextView messageText;

	@NonNull
	public final TextInputView emailInput;

	/**
	 * Kept separately from the root, so callers can scroll the content through this reference.
	 */
	@NonNull
	public final ScrollView scrollView;

	@NonNull
	public final MaterialButton submitButton;

	@NonNull
	public final TitleHeaderView titleHeader;

	public ScrollFormBinding(@NonNull ConstraintLayout rootView, @NonNull TextView messageText,
		@NonNull TextInputView emailInput, @NonNull ScrollView scrollView,
		@NonNull MaterialButton submitButton, @NonNull TitleHeaderView titleHeader) {
		this.rootView = rootView;
		this.messageText = messageText;
		this.emailInput = emailInput;
		this.scrollView = scrollView;
		this.submitButton = submitButton;
		this.titleHeader = titleHeader;
	}

	@Override
	@NonNull
	public View getRoot() {
		return rootView;
	}
}
