/*
 * Inflates the controller flow layout, optionally attaches it to a parent, and exposes its root
 * FrameLayout together with the child content frame. parent must be non-null when attachToParent
 * is true, since addView is called on it.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.obletix.ciapp.R;

public final class ControllerFlowBinding implements ViewBinding {
	@NonNull
	public final FrameLayout rootView;

	@NonNull
	public final FrameLayout childContent;

	public ControllerFlowBinding(@NonNull FrameLayout rootView,
		@NonNull FrameLayout childContent) {
		this.rootView = rootView;
		this.childContent = childContent;
	}

	@Override
	@NonNull
	public View getRoot() {
		return rootView;
	}

	@NonNull
	public static ControllerFlowBinding inflate(@NonNull LayoutInflater inflater,
			@Nullable ViewGroup parent, boolean attachToParent) {
		View root = inflater.inflate(R.layout.common_controller_flow, parent, false);
		if (attachToParent) {
			parent.addView(root);
		}
		// The resource id is child_content, while the error message uses childContent, the field
		// name.
		FrameLayout childContent = root.findViewById(R.id.child_content);
		if (childContent == null) {
			throw new NullPointerException("Missing required view with ID: ".concat("childContent"));
		}
		// The cast requires the layout's root to be a FrameLayout; any other root type fails with
		// ClassCastException.
		return new ControllerFlowBinding((FrameLayout) root, childContent);
	}
}
