/*
 * Holds a title text, a subtitle text and an optional LinearLayout container under one root. The
 * constructor stores them as given.
 */
package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class TextContainerBinding implements ViewBinding {
	@NonNull
	public final View rootView;

	/**
	 * Nullable, so callers must check it before adding children. The two texts are required.
	 */
	@androidx.annotation.Nullable
	public final LinearLayout container;

	@NonNull
	public final TextView titleText;

	@NonNull
	public final TextView subtitleText;

	public TextContainerBinding(@NonNull View rootView,
		@androidx.annotation.Nullable LinearLayout container, @NonNull TextView titleText,
		@NonNull TextView subtitleText) {
		this.rootView = rootView;
		this.container = container;
		this.titleText = titleText;
		this.subtitleText = subtitleText;
	}

	@Override
	@NonNull
	public View getRoot() {
		return rootView;
	}
}
