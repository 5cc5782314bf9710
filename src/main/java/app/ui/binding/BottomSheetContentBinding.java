/*
 * Holds typed references to the child views of the bottom sheet layout, so callers can reach the
 * title, subtitle, images, list container, spacers and three buttons without repeated lookups. The
 * static inflate method inflates the layout straight into the given parent, looks up each child by
 * id in a fixed order, and builds the binding with the parent itself as root. The first lookup
 * that finds nothing ends the search with a NullPointerException naming that id. Otherwise every
 * field is set once in the constructor and never changes.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.obletix.ciapp.R;
import com.obletix.ciapp.ui.molecules.OrderedListItemContainerView;
import com.google.android.material.button.MaterialButton;

public final class BottomSheetContentBinding implements ViewBinding {
	/**
	 * This is the view passed as parent to inflate, not a view from the layout itself, because the
	 * layout's children are attached to that parent.
	 */
	@NonNull
	public final View rootView;

	@NonNull
	public final Space bottomSpace;

	@NonNull
	public final ImageView closeImage;

	@NonNull
	public final OrderedListItemContainerView orderedListContainerView;

	@NonNull
	public final MaterialButton primaryButton;

	@NonNull
	public final MaterialButton secondaryButton;

	@NonNull
	public final TextView subtitleTextView;

	@NonNull
	public final MaterialButton tertiaryButton;

	@NonNull
	public final ImageView titleImage;

	@NonNull
	public final Space titleSpacer;

	@NonNull
	public final TextView titleTextView;

	/**
	 * Stores each reference as given and does no lookup or null check of its own, so a caller
	 * building a binding directly must supply every view.
	 */
	public BottomSheetContentBinding(@NonNull View rootView, @NonNull Space bottomSpace,
		@NonNull ImageView closeImage,
		@NonNull OrderedListItemContainerView orderedListContainerView,
		@NonNull MaterialButton primaryButton,
		@NonNull MaterialButton secondaryButton,
		@NonNull TextView subtitleTextView,
		@NonNull MaterialButton tertiaryButton,
		@NonNull ImageView titleImage,
		@NonNull Space titleSpacer, @NonNull TextView titleTextView) {
		this.rootView = rootView;
		this.bottomSpace = bottomSpace;
		this.closeImage = closeImage;
		this.orderedListContainerView = orderedListContainerView;
		this.primaryButton = primaryButton;
		this.secondaryButton = secondaryButton;
		this.subtitleTextView = subtitleTextView;
		this.tertiaryButton = tertiaryButton;
		this.titleImage = titleImage;
		this.titleSpacer = titleSpacer;
		this.titleTextView = titleTextView;
	}

	@Override
	@NonNull
	public View getRoot() {
		return rootView;
	}

	@NonNull
	public static BottomSheetContentBinding inflate(@NonNull LayoutInflater inflater,
			@NonNull ViewGroup parent) {
		// The annotation alone does not stop a null parent at run time. This check fails early
		// with the argument's name before any inflation happens.
		if (parent == null) {
			throw new NullPointerException("parent");
		}
		// The two-argument inflate attaches the inflated views to parent, so the children are
		// searched for in parent below rather than in a separate returned root.
		inflater.inflate(R.layout.ui_view_bottom_sheet, parent);
		// missingId is set before each lookup, so when a lookup returns null and the block is
		// left, it already names the id that failed. For example, if closeImage is absent, the
		// message ends in closeImage.
		String missingId;
		// The labelled block lets each failed lookup jump straight to the single throw after it,
		// skipping the return.
		lookup: {
			missingId = "bottomSpace";
			Space bottomSpace = parent.findViewById(R.id.bottomSpace);
			if (bottomSpace == null) {
				break lookup;
			}

			missingId = "closeImage";
			ImageView closeImage = parent.findViewById(R.id.closeImage);
			if (closeImage == null) {
				break lookup;
			}

			missingId = "orderedListContainerView";
			OrderedListItemContainerView orderedListContainerView = parent.findViewById(R.id.orderedListContainerView);
			if (orderedListContainerView == null) {
				break lookup;
			}

			missingId = "primaryButton";
			MaterialButton primaryButton = parent.findViewById(R.id.primaryButton);
			if (primaryButton == null) {
				break lookup;
			}

			missingId = "secondaryButton";
			MaterialButton secondaryButton = parent.findViewById(R.id.secondaryButton);
			if (secondaryButton == null) {
				break lookup;
			}

			missingId = "subtitleTextView";
			TextView subtitleTextView = parent.findViewById(R.id.subtitleTextView);
			if (subtitleTextView == null) {
				break lookup;
			}

			missingId = "tertiaryButton";
			MaterialButton tertiaryButton = parent.findViewById(R.id.tertiaryButton);
			if (tertiaryButton == null) {
				break lookup;
			}

			missingId = "titleImage";
			ImageView titleImage = parent.findViewById(R.id.titleImage);
			if (titleImage == null) {
				break lookup;
			}

			missingId = "titleSpacer";
			Space titleSpacer = parent.findViewById(R.id.titleSpacer);
			if (titleSpacer == null) {
				break lookup;
			}

			missingId = "titleTextView";
			TextView titleTextView = parent.findViewById(R.id.titleTextView);
			if (titleTextView == null) {
				break lookup;
			}

			// Reached only when all ten lookups found a view.
			return new BottomSheetContentBinding(parent, bottomSpace, closeImage, orderedListContainerView, primaryButton, secondaryButton, subtitleTextView, tertiaryButton, titleImage, titleSpacer, titleTextView);
		}
		throw new NullPointerException("Missing required view with ID: ".concat(missingId));
	}
}
