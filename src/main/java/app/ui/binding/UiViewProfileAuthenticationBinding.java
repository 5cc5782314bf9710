/*
 * Binds ui_view_profile_authentication by looking up its two MaterialButtons and a top divider
 * view by id under a root view. inflate attaches the layout to a parent and binds that parent.
 * bind can also be used alone on any view that already contains these ids, and it throws a
 * NullPointerException naming the first id it cannot find.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import com.google.android.material.button.MaterialButton;
import com.obletix.ciapp.R;

/**
 * Views of ui_view_profile_authentication, found by id.
 */
public final class UiViewProfileAuthenticationBinding implements ViewBinding {

    @NonNull
    private final View rootView;

    @NonNull
    public final MaterialButton joinButton;

    @NonNull
    public final MaterialButton signInButton;

    /**
     * Kept as a plain View, so the divider's concrete type in the layout does not matter to bind.
     */
    @NonNull
    public final View topDivider;

    private UiViewProfileAuthenticationBinding(@NonNull View rootView, @NonNull MaterialButton joinButton, @NonNull MaterialButton signInButton, @NonNull View topDivider) {
        this.rootView = rootView;
        this.joinButton = joinButton;
        this.signInButton = signInButton;
        this.topDivider = topDivider;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    /** Inflates ui_view_profile_authentication into parent, which becomes the root. */
    @NonNull
    public static UiViewProfileAuthenticationBinding inflate(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        inflater.inflate(R.layout.ui_view_profile_authentication, parent);
        return bind(parent);
    }

    @NonNull
    public static UiViewProfileAuthenticationBinding bind(@NonNull View rootView) {
        // joinButton and signInButton must be MaterialButton instances; a plain Button under
        // either id throws ClassCastException at the assignment, before the null check runs.
        MaterialButton joinButton = rootView.findViewById(R.id.joinButton);
        if (joinButton == null) {
            throw new NullPointerException("Missing required view with ID: joinButton");
        }
        MaterialButton signInButton = rootView.findViewById(R.id.signInButton);
        if (signInButton == null) {
            throw new NullPointerException("Missing required view with ID: signInButton");
        }
        View topDivider = rootView.findViewById(R.id.topDivider);
        if (topDivider == null) {
            throw new NullPointerException("Missing required view with ID: topDivider");
        }
        return new UiViewProfileAuthenticationBinding(rootView, joinButton, signInButton, topDivider);
    }
}
