/*
 * Holds a layout whose root is a ScrollView, with a TextView, an image, a TitleHeaderView header
 * and two MaterialButton actions. The constructor assigns all of them once. Because root is typed
 * ScrollView, callers can scroll it through this field without a cast.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.obletix.ciapp.ui.atoms.TitleHeaderView;
import com.google.android.material.button.MaterialButton;

public final class ScrollButtonsBinding implements ViewBinding {

    @NonNull
    public final ScrollView root;

    @NonNull
    public final TextView textView;

    @NonNull
    public final MaterialButton primaryButton;

    @NonNull
    public final MaterialButton secondaryButton;

    @NonNull
    public final ImageView imageView;

    @NonNull
    public final TitleHeaderView header;

    /**
     * primaryButton and secondaryButton are both MaterialButton, so passing them in reversed order
     * compiles and swaps their roles on screen.
     */
    public ScrollButtonsBinding(@NonNull ScrollView root,
                                @NonNull TextView textView,
                                @NonNull MaterialButton primaryButton,
                                @NonNull MaterialButton secondaryButton,
                                @NonNull ImageView imageView,
                                @NonNull TitleHeaderView header) {
        this.root = root;
        this.textView = textView;
        this.primaryButton = primaryButton;
        this.secondaryButton = secondaryButton;
        this.imageView = imageView;
        this.header = header;
    }

    @NonNull
    @Override
    public View getRoot() {
        return root;
    }

}
