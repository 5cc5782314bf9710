/*
 * Gives screen code typed access to a layout rooted in a ConstraintLayout. It combines an
 * ExpandableView, a TitleHeaderView header, two MaterialButton actions, two TextView fields, an
 * image, a Space and a LinearLayout container. The single constructor copies each reference into a
 * public final field; nothing is inflated or looked up, so the values depend entirely on the
 * caller. Once built, the set of views stays fixed for the life of the binding.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.obletix.ciapp.ui.atoms.TitleHeaderView;
import com.obletix.ciapp.ui.molecules.ExpandableView;
import com.google.android.material.button.MaterialButton;

public final class ExpandableFormBinding implements ViewBinding {

    @NonNull
    public final ConstraintLayout root;

    @NonNull
    public final Space spacer;

    @NonNull
    public final ImageView image;

    @NonNull
    public final TextView text;

    @NonNull
    public final MaterialButton buttonA;

    @NonNull
    public final MaterialButton buttonB;

    @NonNull
    public final LinearLayout container;

    @NonNull
    public final TextView caption;

    @NonNull
    public final ExpandableView expandable;

    @NonNull
    public final TitleHeaderView header;

    /**
     * buttonA and buttonB share a type, as do text and caption, so the compiler cannot catch those
     * arguments when they are passed in swapped order.
     */
    public ExpandableFormBinding(@NonNull ConstraintLayout root,
                                 @NonNull Space spacer,
                                 @NonNull ImageView image,
                                 @NonNull TextView text,
                                 @NonNull MaterialButton buttonA,
                                 @NonNull MaterialButton buttonB,
                                 @NonNull LinearLayout container,
                                 @NonNull TextView caption,
                                 @NonNull ExpandableView expandable,
                                 @NonNull TitleHeaderView header) {
        this.root = root;
        this.spacer = spacer;
        this.image = image;
        this.text = text;
        this.buttonA = buttonA;
        this.buttonB = buttonB;
        this.container = container;
        this.caption = caption;
        this.expandable = expandable;
        this.header = header;
    }

    /**
     * Hands out the ConstraintLayout as a View; use the root field directly when layout-specific
     * calls are needed.
     */
    @NonNull
    @Override
    public View getRoot() {
        return root;
    }

}
