/*
 * Binds an icon and a label from the remaining step action layout. inflate attaches the layout to
 * parent and passes parent to bind. bind finds both views and throws if either is missing.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class IconLabelBinding implements ViewBinding {
	@NonNull
	public final View rootView;

	@NonNull
	public final ImageView icon;

	@NonNull
	public final TextView label;

	public IconLabelBinding(@NonNull View rootView, @NonNull ImageView icon,
		@NonNull TextView label) {
		this.rootView = rootView;
		this.icon = icon;
		this.label = label;
	}

	@Override
	@NonNull
	public View getRoot() {
		return rootView;
	}

    /** Binds the views of ui_view_remaining_step_action, inflated into root. */
    public static IconLabelBinding bind(android.view.View root) {
        ImageView icon = root.findViewById(com.obletix.ciapp.R.id.icon);
        TextView label = root.findViewById(com.obletix.ciapp.R.id.label);
        // One check covers both views, so the message names the layout rather than the missing id.
        if (icon == null || label == null) {
            throw new NullPointerException("Missing required view in ui_view_remaining_step_action");
        }
        return new IconLabelBinding(root, icon, label);
    }

    public static IconLabelBinding inflate(android.view.LayoutInflater inflater, android.view.ViewGroup parent) {
        // parent must not be null here, since bind calls findViewById on it.
        inflater.inflate(com.obletix.ciapp.R.layout.ui_view_remaining_step_action, parent);
        return bind(parent);
    }
}
