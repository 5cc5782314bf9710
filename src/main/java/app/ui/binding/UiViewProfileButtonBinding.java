/*
 * Exposes the divider, two icons and three text views of ui_view_profile_button as final fields.
 * bind finds each view by id below the root it is given and aborts with a NullPointerException at
 * the first id it cannot find. inflate first attaches the layout to a parent so that this parent
 * can be bound, and getRoot returns that same root.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import com.obletix.ciapp.R;

/**
 * Views of ui_view_profile_button, found by id.
 */
public final class UiViewProfileButtonBinding implements ViewBinding {

    /**
     * Returned unchanged by getRoot; the binding holds no other state, so two bindings made from
     * the same root refer to the same views.
     */
    @NonNull
    private final View rootView;

    @NonNull
    public final View topDivider;

    @NonNull
    public final ImageView titleIcon;

    @NonNull
    public final TextView title;

    @NonNull
    public final TextView subtitle;

    @NonNull
    public final TextView complementaryLabel;

    @NonNull
    public final ImageView targetIcon;

    /**
     * The parameter order matches the order in which bind looks the views up.
     */
    private UiViewProfileButtonBinding(@NonNull View rootView, @NonNull View topDivider, @NonNull ImageView titleIcon, @NonNull TextView title, @NonNull TextView subtitle, @NonNull TextView complementaryLabel, @NonNull ImageView targetIcon) {
        this.rootView = rootView;
        this.topDivider = topDivider;
        this.titleIcon = titleIcon;
        this.title = title;
        this.subtitle = subtitle;
        this.complementaryLabel = complementaryLabel;
        this.targetIcon = targetIcon;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    /** Inflates ui_view_profile_button into parent, which becomes the root. */
    @NonNull
    public static UiViewProfileButtonBinding inflate(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        // After this call parent holds the new views; bind has to run after it, since before
        // inflation none of the ids exist under parent.
        inflater.inflate(R.layout.ui_view_profile_button, parent);
        return bind(parent);
    }

    @NonNull
    public static UiViewProfileButtonBinding bind(@NonNull View rootView) {
        View topDivider = rootView.findViewById(R.id.topDivider);
        if (topDivider == null) {
            throw new NullPointerException("Missing required view with ID: topDivider");
        }
        ImageView titleIcon = rootView.findViewById(R.id.titleIcon);
        if (titleIcon == null) {
            throw new NullPointerException("Missing required view with ID: titleIcon");
        }
        TextView title = rootView.findViewById(R.id.title);
        if (title == null) {
            throw new NullPointerException("Missing required view with ID: title");
        }
        TextView subtitle = rootView.findViewById(R.id.subtitle);
        if (subtitle == null) {
            throw new NullPointerException("Missing required view with ID: subtitle");
        }
        // complementaryLabel and subtitle are both required here; a layout that leaves out either
        // one makes bind throw instead of leaving the field null.
        TextView complementaryLabel = rootView.findViewById(R.id.complementaryLabel);
        if (complementaryLabel == null) {
            throw new NullPointerException("Missing required view with ID: complementaryLabel");
        }
        ImageView targetIcon = rootView.findViewById(R.id.targetIcon);
        if (targetIcon == null) {
            throw new NullPointerException("Missing required view with ID: targetIcon");
        }
        return new UiViewProfileButtonBinding(rootView, topDivider, titleIcon, title, subtitle, complementaryLabel, targetIcon);
    }
}
