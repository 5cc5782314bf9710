/*
 * Wraps a ConstraintLayout root around one RecyclerView reference. The constructor stores both,
 * and getRoot exposes the root as the View that ViewBinding expects.
 */
package app.ui.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

public final class RecyclerWrapperBinding implements ViewBinding {

    @NonNull
    public final ConstraintLayout root;

    @NonNull
    public final RecyclerView recyclerView;

    public RecyclerWrapperBinding(@NonNull ConstraintLayout root,
                                  @NonNull RecyclerView recyclerView) {
        this.root = root;
        this.recyclerView = recyclerView;
    }

    /**
     * Callers get a View here; the root field keeps the ConstraintLayout type for
     * constraint-specific calls without a cast.
     */
    @NonNull
    @Override
    public View getRoot() {
        return root;
    }

}
