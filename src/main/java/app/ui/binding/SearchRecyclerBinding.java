/*
 * Keeps a ConstraintLayout root, a divider, a RecyclerView and a SearchBarView as public final
 * fields. The constructor stores each one unchanged.
 */
package app.ui.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.obletix.ciapp.ui.atoms.SearchBarView;

public final class SearchRecyclerBinding implements ViewBinding {

    @NonNull
    public final ConstraintLayout root;

    @NonNull
    public final View divider;

    /**
     * The RecyclerView has no adapter or layout manager set here, and this class does not link it
     * to the search bar.
     */
    @NonNull
    public final RecyclerView recyclerView;

    @NonNull
    public final SearchBarView searchBar;

    public SearchRecyclerBinding(@NonNull ConstraintLayout root,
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
