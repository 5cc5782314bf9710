package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

/**
 * Binds an icon and its label under one root. getRoot returns the rootView argument unchanged.
 */
public final class IconLabelBinding implements ViewBinding {
	@NonNull
	public final View rootView;

	@NonNull
	public final ImageView icon;

	@NonNull
	public final TextView label;

	public IconLabelBinding(@NonNull View rootView, @NonNull ImageView icon,
		@NonNull TextView label) {
		this.rootView = rootView;
		this.icon = icon;
		this.label = label;
	}

	@Override
	@NonNull
	public View getRoot() {
		return rootView;
	}
}
