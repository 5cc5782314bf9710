/*
 * Holds a ConstraintLayout root with a divider, an ExpandableView and a RecyclerView. The
 * constructor stores each one unchanged in a public final field.
 */
package app.ui.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.obletix.ciapp.ui.molecules.ExpandableView;

public final class ExpandableListBinding implements ViewBinding {

    @NonNull
    public final ConstraintLayout root;

    @NonNull
    public final View divider;

    @NonNull
    public final ExpandableView expandable;

    /**
     * Only the reference is kept. Nothing here sets an adapter or a layout manager, so the
     * RecyclerView lists no items until the owner of this binding sets both.
     */
    @NonNull
    public final RecyclerView recyclerView;

    public ExpandableListBinding(@NonNull ConstraintLayout root,
                                 @NonNull View divider,
                                 @NonNull ExpandableView expandable,
                                 @NonNull RecyclerView recyclerView) {
        this.root = root;
        this.divider = divider;
        this.expandable = expandable;
        this.recyclerView = recyclerView;
    }

    @NonNull
    @Override
    public View getRoot() {
        return root;
    }

}
