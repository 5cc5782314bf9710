/*
 * Pairs the common_controller_main root with its bottom navigation view. Unlike the other bindings
 * here, the constructor is public and inflate checks nothing, so bottomNav is null when the layout
 * has no bottom_nav id.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.obletix.ciapp.R;

/**
 * Pairs a ConstraintLayout root with its BottomNavigationView. Both values are stored as given,
 * nulls included.
 */
public final class CommonControllerMainBinding implements ViewBinding {
    public final ConstraintLayout root;
    public final BottomNavigationView bottomNav;

    public CommonControllerMainBinding(ConstraintLayout root, BottomNavigationView bottomNav) {
        this.root = root;
        this.bottomNav = bottomNav;
    }

    @Override
    public View getRoot() {
        return root;
    }

    public static CommonControllerMainBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View view = inflater.inflate(R.layout.common_controller_main, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        // The root must be a ConstraintLayout or the cast throws ClassCastException; the
        // findViewById result goes into the constructor unchecked.
        return new CommonControllerMainBinding((ConstraintLayout) view, view.findViewById(R.id.bottom_nav));
    }
}
