/*
 * Inflates a layout holding one MaterialButton into a given parent and returns a binding with that
 * button, using the parent as root. The button is found by ID after inflation, and a missing ID
 * throws instead of returning a partial binding.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewbinding.ViewBinding;

import com.obletix.ciapp.R;
import com.google.android.material.button.MaterialButton;

public final class SecondaryButtonBinding implements ViewBinding {
    public final View root;
    public final MaterialButton button;

    public SecondaryButtonBinding(View root, MaterialButton button) {
        this.root = root;
        this.button = button;
    }

    @Override
    public View getRoot() {
        return root;
    }

    // Inflates the merge layout into parent; the parent itself becomes the root.
    public static SecondaryButtonBinding inflate(LayoutInflater inflater, ViewGroup parent) {
        // Rejected before inflating, since a merge layout needs a parent to attach to.
        if (parent == null) throw new NullPointerException("parent");
        inflater.inflate(R.layout.debug_materialbutton_secondary, parent);
        // The lookup runs on parent because the inflated views were attached to it rather than
        // returned as a separate tree.
        MaterialButton button = parent.findViewById(R.id.button);
        if (button != null) {
            // getRoot will return parent, which may hold other children besides this button.
            return new SecondaryButtonBinding(parent, button);
        } else {
            throw new NullPointerException("Missing required view with ID: ".concat("button"));
        }
    }
}
