/*
 * Pairs a ConstraintLayout root with a RecyclerView, both handed to the constructor and held as
 * final fields.
 */
package app.ui.binding;

import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

public final class RecyclerListBinding2 implements ViewBinding {
    public final ConstraintLayout root;
    public final RecyclerView recyclerView;

    /**
     * No adapter or layout manager is set here; callers configure recyclerView themselves.
     */
    public RecyclerListBinding2(ConstraintLayout root, RecyclerView recyclerView) {
        this.root = root;
        this.recyclerView = recyclerView;
    }

    @Override
    public View getRoot() {
        return root;
    }
}
