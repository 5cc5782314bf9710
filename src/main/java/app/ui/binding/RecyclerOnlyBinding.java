/*
 * Holds a ConstraintLayout root and a single RecyclerView as public final fields. Both are set
 * once by the constructor and never reassigned.
 */
package app.ui.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

public final class RecyclerOnlyBinding implements ViewBinding {

    @NonNull
    public final ConstraintLayout root;

    @NonNull
    public final RecyclerView recyclerView;

    public RecyclerOnlyBinding(@NonNull ConstraintLayout root,
                               @NonNull RecyclerView recyclerView) {
        this.root = root;
        this.recyclerView = recyclerView;
    }

    /**
     * Returns the ConstraintLayout widened to View, as ViewBinding requires; read the root field
     * when ConstraintLayout methods are needed.
     */
    @NonNull
    @Override
    public View getRoot() {
        return root;
    }

}
