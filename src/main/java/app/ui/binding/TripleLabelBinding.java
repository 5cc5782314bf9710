package app.ui.binding;

import android.view.View;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

/**
 * Holds three TextViews of the same type, so the compiler cannot catch first, second and third
 * passed in the wrong order.
 */
public final class TripleLabelBinding implements ViewBinding {
    public final View root;
    public final TextView firstLabel;
    public final TextView secondLabel;
    public final TextView thirdLabel;

    public TripleLabelBinding(View root, TextView firstLabel, TextView secondLabel, TextView thirdLabel) {
        this.root = root;
        this.firstLabel = firstLabel;
        this.secondLabel = secondLabel;
        this.thirdLabel = thirdLabel;
    }

    @Override
    public View getRoot() {
        return root;
    }
}
