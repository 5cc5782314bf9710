/*
 * Keeps a ConstraintLayout root and one RecyclerView in public final fields. The constructor
 * assigns them as passed, and getRoot returns the root typed as View.
 */
package app.ui.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

public final class RecyclerSectionBinding implements ViewBinding {

    @NonNull
    public final ConstraintLayout root;

    @NonNull
    public final RecyclerView recyclerView;

    /**
     * Neither argument is looked up or verified here; the caller decides which ConstraintLayout
     * and RecyclerView the binding holds.
     */
    public RecyclerSectionBinding(@NonNull ConstraintLayout root,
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
