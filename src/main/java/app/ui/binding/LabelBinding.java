/*
 * Wraps a root view and a single TextView label as final fields set by the constructor without
 * checks.
 */
package app.ui.binding;

import android.view.View;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

public final class LabelBinding implements ViewBinding {
    public final View root;
    public final TextView label;

    public LabelBinding(View root, TextView label) {
        this.root = root;
        this.label = label;
    }

    @Override
    public View getRoot() {
        return root;
    }
}
