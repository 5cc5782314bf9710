/*
 * Binds ui_view_progress_bar by inflating it into a parent and then looking up four views by id:
 * two TextView, an android ProgressBar and an icon. inflate checks each lookup right after making
 * it and stops at the first missing view. The exception it throws names that id and is built by
 * nullPointer. The parent becomes root, so getRoot returns the ViewGroup passed in rather than the
 * layout's own top view.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.obletix.ciapp.R;

/**
 * Binding ui_view_progress_bar.xml
 */
public final class ProgressHeaderBinding implements ViewBinding {

    @NonNull
    public final View root;

    @NonNull
    public final TextView leftSubtitleTextView;

    @NonNull
    public final ProgressBar progressBar;

    @NonNull
    public final ImageView rightSubtitleIcon;

    @NonNull
    public final TextView rightSubtitleTextView;

    public ProgressHeaderBinding(@NonNull View root,
                                 @NonNull TextView leftSubtitleTextView,
                                 @NonNull ProgressBar progressBar,
                                 @NonNull ImageView rightSubtitleIcon,
                                 @NonNull TextView rightSubtitleTextView) {
        this.root = root;
        this.leftSubtitleTextView = leftSubtitleTextView;
        this.progressBar = progressBar;
        this.rightSubtitleIcon = rightSubtitleIcon;
        this.rightSubtitleTextView = rightSubtitleTextView;
    }

    @NonNull
    @Override
    public View getRoot() {
        return root;
    }

    /** Inflate a partir de um ViewGroup (adiciona a view directamente ao parent). */
    @NonNull
    public static ProgressHeaderBinding inflate(@NonNull LayoutInflater inflater,
                                                @NonNull ViewGroup parent) {
        // @NonNull is not enforced at runtime. This check gives a null parent a
        // NullPointerException naming the parameter before inflation, instead of a later failure
        // on parent.findViewById.
        if (parent == null) throw new NullPointerException("parent");
        // With a non-null parent, this two-argument form attaches the inflated views to parent,
        // which is why the lookups below search parent.
        inflater.inflate(R.layout.ui_view_progress_bar, parent);

        // Checking right after each lookup stops at the first missing id. For example, if
        // progressBar is absent, the message reads "Missing required view with ID: progressBar"
        // and the last two lookups never run.
        TextView leftSubtitleTextView = parent.findViewById(R.id.leftSubtitleTextView);
        if (leftSubtitleTextView == null) throw nullPointer("leftSubtitleTextView");

        ProgressBar progressBar = parent.findViewById(R.id.progressBar);
        if (progressBar == null) throw nullPointer("progressBar");

        ImageView rightSubtitleIcon = parent.findViewById(R.id.rightSubtitleIcon);
        if (rightSubtitleIcon == null) throw nullPointer("rightSubtitleIcon");

        TextView rightSubtitleTextView = parent.findViewById(R.id.rightSubtitleTextView);
        if (rightSubtitleTextView == null) throw nullPointer("rightSubtitleTextView");

        return new ProgressHeaderBinding(parent, leftSubtitleTextView, progressBar,
                rightSubtitleIcon, rightSubtitleTextView);
    }

    /**
     * Returns the exception rather than throwing it, so each call site writes throw
     * nullPointer(...) and the compiler sees every branch end in a throw.
     */
    private static NullPointerException nullPointer(final String id) {
        return new NullPointerException("Missing required view with ID: " + id);
    }

}
