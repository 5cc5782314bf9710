/*
 * Inflates the controller bottom sheet layout and exposes its root LinearLayout, the bottom sheet
 * view and an inner container. inflate first builds the layout detached, attaches it only on
 * request, and then searches the returned root for the two children, stopping at the first missing
 * id.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.obletix.ciapp.R;
import com.obletix.ciapp.ui.atoms.BottomSheetView;

public final class ControllerBottomSheetBinding implements ViewBinding {
	@NonNull
	public final LinearLayout rootView;

	@NonNull
	public final BottomSheetView bottomSheetView;

	@NonNull
	public final LinearLayout container;

	public ControllerBottomSheetBinding(@NonNull LinearLayout rootView,
		@NonNull BottomSheetView bottomSheetView, @NonNull LinearLayout container) {
		this.rootView = rootView;
		this.bottomSheetView = bottomSheetView;
		this.container = container;
	}

	@Override
	@NonNull
	public View getRoot() {
		return rootView;
	}

	@NonNull
	public static ControllerBottomSheetBinding inflate(@NonNull LayoutInflater inflater,
			@Nullable ViewGroup parent, boolean attachToParent) {
		// Passing false keeps the inflater from attaching, while a non-null parent still supplies
		// layout parameters; attaching is done explicitly below.
		View root = inflater.inflate(R.layout.common_controller_bottom_sheet, parent, false);
		// parent must be non-null whenever attachToParent is true, because addView is called on
		// it.
		if (attachToParent) {
			parent.addView(root);
		}
		String missingId;
		lookup: {
			missingId = "bottomSheetView";
			BottomSheetView bottomSheetView = root.findViewById(R.id.bottomSheetView);
			if (bottomSheetView == null) {
				break lookup;
			}

			missingId = "container";
			// This id is read from a different R class than the other lookup, so the layout's
			// container must carry that id.
			LinearLayout container = root.findViewById(com.velnemex.sdk.R.id.container);
			if (container == null) {
				break lookup;
			}

			// The cast requires the layout's root view to be a LinearLayout.
			return new ControllerBottomSheetBinding((LinearLayout) root, bottomSheetView, container);
		}
		throw new NullPointerException("Missing required view with ID: ".concat(missingId));
	}
}
