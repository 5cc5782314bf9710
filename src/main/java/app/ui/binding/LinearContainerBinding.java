/*
 * Exposes a root view and the LinearLayout inside it with id container. bind looks up that child
 * in the given root and stores both.
 */
package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.obletix.ciapp.R;

public final class LinearContainerBinding implements ViewBinding {
	@NonNull
	public final View rootView;

	@NonNull
	public final LinearLayout container;

	public LinearContainerBinding(@NonNull View rootView, @NonNull LinearLayout container) {
		this.rootView = rootView;
		this.container = container;
	}

	@Override
	@NonNull
	public View getRoot() {
		return rootView;
	}

	/** Binds layout ui_view_button_collection_bar inflated into [rootView]. */
	@NonNull
	public static LinearContainerBinding bind(@NonNull View rootView) {
		// Only one lookup is made, and its result is stored as found, so the root must already
		// hold a LinearLayout with id container.
		return new LinearContainerBinding(rootView, rootView.findViewById(R.id.container));
	}
}
