/*
 * Wraps a root view and a single divider view so callers can reach both through one object; the
 * constructor just stores them.
 */
package app.ui.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class DividedViewBinding implements ViewBinding {
	@NonNull
	public final View rootView;

	@NonNull
	public final View divider;

	public DividedViewBinding(@NonNull View rootView, @NonNull View divider) {
		this.rootView = rootView;
		this.divider = divider;
	}

	@Override
	@NonNull
	public View getRoot() {
		return rootView;
	}
}
