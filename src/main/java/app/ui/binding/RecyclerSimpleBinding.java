/*
 * Holds references to a ConstraintLayout root and a RecyclerView. Both come straight from the
 * constructor and stay fixed for the life of the binding.
 */
package app.ui.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

public final class RecyclerSimpleBinding implements ViewBinding {

    @NonNull
    public final ConstraintLayout root;

    /**
     * Holding the RecyclerView does not configure it. It displays no items until an adapter and a
     * layout manager are set on it elsewhere.
     */
    @NonNull
    public final RecyclerView recyclerView;

    public RecyclerSimpleBinding(@NonNull ConstraintLayout root,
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
