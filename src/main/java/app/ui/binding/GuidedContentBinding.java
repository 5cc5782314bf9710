/*
 * Binds a row of the redemption receipt layout: leading, trailing and action icons, a title and a
 * subtitle, and an optional guideline and spacer. inflate attaches the layout to a parent and
 * hands that parent to bind. bind looks up every view at once and throws only if a required one is
 * missing. guideline and spacer may come back null and are stored as found.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;

public final class GuidedContentBinding implements ViewBinding {
	@NonNull
	public final View rootView;

	@NonNull
	public final View contentView;

	@NonNull
	public final ImageView leadingIcon;

	@androidx.annotation.Nullable
	public final Guideline guideline;

	@NonNull
	public final TextView titleText;

	@NonNull
	public final ImageView trailingIcon;

	@androidx.annotation.Nullable
	public final Space spacer;

	@NonNull
	public final TextView subtitleText;

	@NonNull
	public final ImageView actionIcon;

	public GuidedContentBinding(@NonNull View rootView, @NonNull View contentView,
		@NonNull ImageView leadingIcon, @androidx.annotation.Nullable Guideline guideline,
		@NonNull TextView titleText, @NonNull ImageView trailingIcon,
		@androidx.annotation.Nullable Space spacer, @NonNull TextView subtitleText,
		@NonNull ImageView actionIcon) {
		this.rootView = rootView;
		this.contentView = contentView;
		this.leadingIcon = leadingIcon;
		this.guideline = guideline;
		this.titleText = titleText;
		this.trailingIcon = trailingIcon;
		this.spacer = spacer;
		this.subtitleText = subtitleText;
		this.actionIcon = actionIcon;
	}

	@Override
	@NonNull
	public View getRoot() {
		return rootView;
	}

    /** Binds the views of ui_view_redemption_receipt, inflated into root. */
    public static GuidedContentBinding bind(android.view.View root) {
        // All eight lookups run before any check, unlike the bindings that stop at the first
        // missing id, so the error cannot say which view was absent.
        View contentView = root.findViewById(com.obletix.ciapp.R.id.contentView);
        ImageView leadingIcon = root.findViewById(com.obletix.ciapp.R.id.leadingIcon);
        Guideline guideline = root.findViewById(com.obletix.ciapp.R.id.guideline);
        TextView titleText = root.findViewById(com.obletix.ciapp.R.id.titleText);
        ImageView trailingIcon = root.findViewById(com.obletix.ciapp.R.id.trailingIcon);
        Space spacer = root.findViewById(com.obletix.ciapp.R.id.spacer);
        TextView subtitleText = root.findViewById(com.obletix.ciapp.R.id.subtitleText);
        ImageView actionIcon = root.findViewById(com.obletix.ciapp.R.id.actionIcon);
        // guideline and spacer are left out of this check because their fields are nullable.
        if (contentView == null || leadingIcon == null || titleText == null || trailingIcon == null || subtitleText == null || actionIcon == null) {
            throw new NullPointerException("Missing required view in ui_view_redemption_receipt");
        }
        // root becomes the binding's root, so after inflate it is the parent rather than a view
        // from the layout.
        return new GuidedContentBinding(root, contentView, leadingIcon, guideline, titleText, trailingIcon, spacer, subtitleText, actionIcon);
    }

    public static GuidedContentBinding inflate(android.view.LayoutInflater inflater, android.view.ViewGroup parent) {
        // Attaches the layout's views to parent, which is why bind is given parent to search.
        // parent must not be null, since bind calls findViewById on it.
        inflater.inflate(com.obletix.ciapp.R.layout.ui_view_redemption_receipt, parent);
        return bind(parent);
    }
}
