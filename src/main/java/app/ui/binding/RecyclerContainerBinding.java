/*
 * Wraps a ConstraintLayout root and its single RecyclerView in public final fields. The
 * constructor just stores both, and getRoot returns the root as a View.
 */
package app.ui.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

public final class RecyclerContainerBinding implements ViewBinding {

    @NonNull
    public final ConstraintLayout root;

    /**
     * No adapter or layout manager is attached here; the RecyclerView shows no items until its
     * owner sets both.
     */
    @NonNull
    public final RecyclerView recyclerView;

    public RecyclerContainerBinding(@NonNull ConstraintLayout root,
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
