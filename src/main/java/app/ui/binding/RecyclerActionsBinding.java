/*
 * Holds a ConstraintLayout root with one MaterialButton, two ImageView and a RecyclerView. The
 * constructor assigns each one to a public final field without lookup or check.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.button.MaterialButton;

public final class RecyclerActionsBinding implements ViewBinding {

    @NonNull
    public final ConstraintLayout root;

    @NonNull
    public final MaterialButton button;

    @NonNull
    public final ImageView imageA;

    @NonNull
    public final ImageView imageB;

    /**
     * Only the view is held. No adapter or layout manager is set here, so the list shows nothing
     * until its owner sets them.
     */
    @NonNull
    public final RecyclerView recyclerView;

    /**
     * imageA and imageB share a type, so their argument order alone decides which field gets which
     * image.
     */
    public RecyclerActionsBinding(@NonNull ConstraintLayout root,
                                  @NonNull MaterialButton button,
                                  @NonNull ImageView imageA,
                                  @NonNull ImageView imageB,
                                  @NonNull RecyclerView recyclerView) {
        this.root = root;
        this.button = button;
        this.imageA = imageA;
        this.imageB = imageB;
        this.recyclerView = recyclerView;
    }

    @NonNull
    @Override
    public View getRoot() {
        return root;
    }

}
