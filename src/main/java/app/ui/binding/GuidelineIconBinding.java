/*
 * Holds a leading icon, a trailing icon, a title and a subtitle text, and two optional guidelines,
 * all passed in through the constructor and exposed as final fields.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;

public final class GuidelineIconBinding implements ViewBinding {
	@NonNull
	public final View rootView;

	/**
	 * Nullable, like endGuideline, so layouts without guidelines can still be bound. The icons and
	 * texts are required.
	 */
	@androidx.annotation.Nullable
	public final Guideline startGuideline;

	@NonNull
	public final ImageView leadingIcon;

	@NonNull
	public final TextView titleText;

	@NonNull
	public final ImageView trailingIcon;

	@NonNull
	public final TextView subtitleText;

	@androidx.annotation.Nullable
	public final Guideline endGuideline;

	public GuidelineIconBinding(@NonNull View rootView,
		@androidx.annotation.Nullable Guideline startGuideline, @NonNull ImageView leadingIcon,
		@NonNull TextView titleText, @NonNull ImageView trailingIcon,
		@NonNull TextView subtitleText, @androidx.annotation.Nullable Guideline endGuideline) {
		this.rootView = rootView;
		this.startGuideline = startGuideline;
		this.leadingIcon = leadingIcon;
		this.titleText = titleText;
		this.trailingIcon = trailingIcon;
		this.subtitleText = subtitleText;
		this.endGuideline = endGuideline;
	}

	@Override
	@NonNull
	public View getRoot() {
		return rootView;
	}
}
