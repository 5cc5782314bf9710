/*
 * Holds a ConstraintLayout row with a TextView label and a Switch toggle. The constructor stores
 * all three as passed.
 */
package app.ui.binding;

import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

public final class SwitchRowBinding implements ViewBinding {

    @NonNull
    public final ConstraintLayout root;

    @NonNull
    public final TextView label;

    /**
     * A framework android.widget.Switch, not a Material one. Its checked state is read and set
     * through this reference.
     */
    @NonNull
    public final Switch toggle;

    public SwitchRowBinding(@NonNull ConstraintLayout root,
                            @NonNull TextView label,
                            @NonNull Switch toggle) {
        this.root = root;
        this.label = label;
        this.toggle = toggle;
    }

    @NonNull
    @Override
    public View getRoot() {
        return root;
    }

}
