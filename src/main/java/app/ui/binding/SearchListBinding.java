/*
 * Holds a ConstraintLayout root with a SearchBarView, a divider and a RecyclerView, all assigned
 * once by the constructor to public final fields.
 */
package app.ui.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.obletix.ciapp.ui.atoms.SearchBarView;

public final class SearchListBinding implements ViewBinding {

    @NonNull
    public final ConstraintLayout root;

    @NonNull
    public final View divider;

    @NonNull
    public final RecyclerView recyclerView;

    /**
     * Only the SearchBarView reference is kept; nothing here connects its input to the
     * RecyclerView, so any filtering is wired up elsewhere.
     */
    @NonNull
    public final SearchBarView searchBar;

    public SearchListBinding(@NonNull ConstraintLayout root,
                             @NonNull View divider,
                             @NonNull RecyclerView recyclerView,
                             @NonNull SearchBarView searchBar) {
        this.root = root;
        this.divider = divider;
        this.recyclerView = recyclerView;
        this.searchBar = searchBar;
    }

    @NonNull
    @Override
    public View getRoot() {
        return root;
    }

}
