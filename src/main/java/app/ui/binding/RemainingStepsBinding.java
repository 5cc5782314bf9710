/*
 * Inflates the remaining steps layout into a parent and exposes its title, title icon,
 * description, action icon, call-to-action button, divider, expandable section and actions
 * container. Lookups run in a fixed order against parent. The first missing id throws a
 * NullPointerException naming the layout id. When all eight are found, the binding is built with
 * parent as root.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.obletix.ciapp.R;
import com.google.android.material.button.MaterialButton;

public final class RemainingStepsBinding implements ViewBinding {
	@NonNull
	public final View rootView;

	@NonNull
	public final ImageView actionIcon;

	@NonNull
	public final MaterialButton callToActionButton;

	@NonNull
	public final TextView descriptionText;

	@NonNull
	public final View divider;

	@NonNull
	public final ConstraintLayout expandableLayout;

	@NonNull
	public final LinearLayout actionsContainer;

	@NonNull
	public final TextView titleText;

	@NonNull
	public final ImageView titleIcon;

	public RemainingStepsBinding(@NonNull View rootView, @NonNull ImageView actionIcon,
		@NonNull MaterialButton callToActionButton, @NonNull TextView descriptionText,
		@NonNull View divider, @NonNull ConstraintLayout expandableLayout,
		@NonNull LinearLayout actionsContainer, @NonNull TextView titleText,
		@NonNull ImageView titleIcon) {
		this.rootView = rootView;
		this.actionIcon = actionIcon;
		this.callToActionButton = callToActionButton;
		this.descriptionText = descriptionText;
		this.divider = divider;
		this.expandableLayout = expandableLayout;
		this.actionsContainer = actionsContainer;
		this.titleText = titleText;
		this.titleIcon = titleIcon;
	}

	@Override
	@NonNull
	public View getRoot() {
		return rootView;
	}

	@NonNull
	public static RemainingStepsBinding inflate(@NonNull LayoutInflater inflater,
			@NonNull ViewGroup parent) {
		// Rejects a null parent before inflating, since the annotation gives no run-time check.
		if (parent == null) {
			throw new NullPointerException("parent");
		}
		inflater.inflate(R.layout.ui_view_remaining_steps, parent);
		// The strings written to missingId are the layout ids, which differ from most field names.
		// For example, a missing listOfActionsContainer is reported under that name, not as
		// actionsContainer.
		String missingId;
		lookup: {
			missingId = "action";
			ImageView actionIcon = parent.findViewById(R.id.action);
			if (actionIcon == null) {
				break lookup;
			}

			missingId = "callToAction";
			MaterialButton callToActionButton = parent.findViewById(R.id.callToAction);
			if (callToActionButton == null) {
				break lookup;
			}

			missingId = "description";
			TextView descriptionText = parent.findViewById(R.id.description);
			if (descriptionText == null) {
				break lookup;
			}

			missingId = "divider";
			View divider = parent.findViewById(R.id.divider);
			if (divider == null) {
				break lookup;
			}

			missingId = "expandable";
			// The expandable section is typed as a ConstraintLayout, so the view with this id must
			// be one or a subclass.
			ConstraintLayout expandableLayout = parent.findViewById(R.id.expandable);
			if (expandableLayout == null) {
				break lookup;
			}

			missingId = "listOfActionsContainer";
			LinearLayout actionsContainer = parent.findViewById(R.id.listOfActionsContainer);
			if (actionsContainer == null) {
				break lookup;
			}

			missingId = "title";
			// The title id is read from a different R class than the other lookups, so the
			// layout's title view must carry that id.
			TextView titleText = parent.findViewById(com.velnemex.sdk.R.id.title);
			if (titleText == null) {
				break lookup;
			}

			missingId = "titleIcon";
			ImageView titleIcon = parent.findViewById(R.id.titleIcon);
			if (titleIcon == null) {
				break lookup;
			}

			// parent serves as root because the inflate call above attached the layout's views to
			// it.
			return new RemainingStepsBinding(parent, actionIcon, callToActionButton, descriptionText, divider, expandableLayout, actionsContainer, titleText, titleIcon);
		}
		throw new NullPointerException("Missing required view with ID: ".concat(missingId));
	}
}
