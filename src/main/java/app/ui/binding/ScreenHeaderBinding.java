package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.Space;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.obletix.ciapp.ui.molecules.HeaderAccountView;
import com.obletix.ciapp.ui.molecules.ScreenTitleView;

/**
 * Binds a spacer, an icon, the account header and the screen title under one root. All of them are
 * required.
 */
public final class ScreenHeaderBinding implements ViewBinding {
	@NonNull
	public final View rootView;

	@NonNull
	public final Space spacer;

	@NonNull
	public final ImageView icon;

	@NonNull
	public final HeaderAccountView headerAccount;

	@NonNull
	public final ScreenTitleView screenTitle;

	public ScreenHeaderBinding(@NonNull View rootView, @NonNull Space spacer,
		@NonNull ImageView icon, @NonNull HeaderAccountView headerAccount,
		@NonNull ScreenTitleView screenTitle) {
		this.rootView = rootView;
		this.spacer = spacer;
		this.icon = icon;
		this.headerAccount = headerAccount;
		this.screenTitle = screenTitle;
	}

	@Override
	@NonNull
	public View getRoot() {
		return rootView;
	}
}
