/*
 * Pairs a Material button with an image view under a shared root, so callers can reach both
 * through one object. The constructor only stores the three references, and getRoot returns the
 * root it was given.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.button.MaterialButton;

public final class ButtonIconBinding implements ViewBinding {
	@NonNull
	public final View rootView;

	@NonNull
	public final MaterialButton button;

	@NonNull
	public final ImageView icon;

	public ButtonIconBinding(@NonNull View rootView, @NonNull MaterialButton button,
		@NonNull ImageView icon) {
		this.rootView = rootView;
		this.button = button;
		this.icon = icon;
	}

	@Override
	@NonNull
	public View getRoot() {
		return rootView;
	}
}
