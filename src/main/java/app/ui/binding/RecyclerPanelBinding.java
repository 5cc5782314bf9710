/*
 * Stores a ConstraintLayout root and its RecyclerView for direct access by screen code. The
 * constructor assigns both without lookup, inflation or null check.
 */
package app.ui.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

public final class RecyclerPanelBinding implements ViewBinding {

    @NonNull
    public final ConstraintLayout root;

    /**
     * Only the reference lives here, so adapter, layout manager and item decorations must all be
     * configured by the code that owns the binding.
     */
    @NonNull
    public final RecyclerView recyclerView;

    public RecyclerPanelBinding(@NonNull ConstraintLayout root,
                                @NonNull RecyclerView recyclerView) {
        this.root = root;
        this.recyclerView = recyclerView;
    }

    @NonNull
    @Override
    public View getRoot() {
        return root;
    }

}
