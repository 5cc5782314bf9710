/*
 * Groups a title text and a subtitle text with a divider and a footer divider under one root. The
 * constructor stores the references as given, with no lookup or checks.
 */
package app.ui.binding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class DividedTextBinding implements ViewBinding {
	@NonNull
	public final View rootView;

	@NonNull
	public final View divider;

	@NonNull
	public final TextView titleText;

	@NonNull
	public final TextView subtitleText;

	/**
	 * A separate view from divider, so each separator can be changed on its own.
	 */
	@NonNull
	public final View footerDivider;

	public DividedTextBinding(@NonNull View rootView, @NonNull View divider,
		@NonNull TextView titleText, @NonNull TextView subtitleText,
		@NonNull View footerDivider) {
		this.rootView = rootView;
		this.divider = divider;
		this.titleText = titleText;
		this.subtitleText = subtitleText;
		this.footerDivider = footerDivider;
	}

	@Override
	@NonNull
	public View getRoot() {
		return rootView;
	}
}
