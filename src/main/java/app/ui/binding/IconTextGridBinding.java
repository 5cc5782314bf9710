/*
 * Holds a leading icon, title and subtitle texts, and two optional icons under one root. The
 * constructor only stores what it is given.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class IconTextGridBinding implements ViewBinding {
	@NonNull
	public final View rootView;

	@NonNull
	public final ImageView leadingIcon;

	/**
	 * Nullable, as is badgeIcon. Only the leading icon and the two texts are required.
	 */
	@androidx.annotation.Nullable
	public final ImageView trailingIcon;

	@NonNull
	public final TextView titleText;

	@NonNull
	public final TextView subtitleText;

	@androidx.annotation.Nullable
	public final ImageView badgeIcon;

	public IconTextGridBinding(@NonNull View rootView, @NonNull ImageView leadingIcon,
		@androidx.annotation.Nullable ImageView trailingIcon, @NonNull TextView titleText,
		@NonNull TextView subtitleText, @androidx.annotation.Nullable ImageView badgeIcon) {
		this.rootView = rootView;
		this.leadingIcon = leadingIcon;
		this.trailingIcon = trailingIcon;
		this.titleText = titleText;
		this.subtitleText = subtitleText;
		this.badgeIcon = badgeIcon;
	}

	@Override
	@NonNull
	public View getRoot() {
		return rootView;
	}
}
