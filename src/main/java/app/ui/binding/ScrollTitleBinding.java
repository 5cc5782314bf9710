/*
 * Keeps a ScrollView root, a ConstraintLayout content area, a TitleHeaderView header and two
 * MaterialButton actions as public final fields. All of them are set once in the constructor
 * without lookup.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.obletix.ciapp.ui.atoms.TitleHeaderView;
import com.google.android.material.button.MaterialButton;

public final class ScrollTitleBinding implements ViewBinding {

    @NonNull
    public final ScrollView root;

    /**
     * Typed as ConstraintLayout, so constraint-specific calls need no cast. The constructor does
     * not check where this layout sits relative to root.
     */
    @NonNull
    public final ConstraintLayout contentLayout;

    @NonNull
    public final MaterialButton primaryButton;

    @NonNull
    public final MaterialButton secondaryButton;

    @NonNull
    public final TitleHeaderView header;

    public ScrollTitleBinding(@NonNull ScrollView root,
                              @NonNull ConstraintLayout contentLayout,
                              @NonNull MaterialButton primaryButton,
                              @NonNull MaterialButton secondaryButton,
                              @NonNull TitleHeaderView header) {
        this.root = root;
        this.contentLayout = contentLayout;
        this.primaryButton = primaryButton;
        this.secondaryButton = secondaryButton;
        this.header = header;
    }

    /**
     * getRoot widens the ScrollView to View, while the root field keeps the ScrollView type for
     * scrolling calls.
     */
    @NonNull
    @Override
    public View getRoot() {
        return root;
    }

}
