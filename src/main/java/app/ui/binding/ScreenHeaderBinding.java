/*
 * Exposes the spacer, icon, account header view and screen title view inside a screen header root.
 * bind looks up all four in the given root in one step and passes them, with the root, to the
 * constructor.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.Space;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.obletix.ciapp.ui.molecules.HeaderAccountView;
import com.obletix.ciapp.ui.molecules.ScreenTitleView;
import com.obletix.ciapp.R;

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

	/** Binds the children of layout ui_view_screen_header inflated into [rootView]. */
	@NonNull
	public static ScreenHeaderBinding bind(@NonNull View rootView) {
		// The four results go straight to the constructor without null checks, so the root must
		// hold a view of the right type for each id. A view of the wrong type fails with
		// ClassCastException when it is passed.
		return new ScreenHeaderBinding(rootView, rootView.findViewById(R.id.spacer), rootView.findViewById(R.id.icon),
			rootView.findViewById(R.id.headerAccount), rootView.findViewById(R.id.screenTitle));
	}
}
