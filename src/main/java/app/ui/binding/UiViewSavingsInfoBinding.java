/*
 * Binds the savings text view and the top divider of ui_view_savings_info under one root. inflate
 * attaches the layout to a parent and binds that parent. bind can also be called alone on any view
 * that contains both ids. It throws a NullPointerException naming savingsTextView or topDivider,
 * whichever is missing first.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import com.obletix.ciapp.R;

/**
 * Views of ui_view_savings_info, found by id.
 */
public final class UiViewSavingsInfoBinding implements ViewBinding {

    @NonNull
    private final View rootView;

    @NonNull
    public final TextView savingsTextView;

    /**
     * Only the divider's presence is checked, since it is held as a plain View.
     */
    @NonNull
    public final View topDivider;

    private UiViewSavingsInfoBinding(@NonNull View rootView, @NonNull TextView savingsTextView, @NonNull View topDivider) {
        this.rootView = rootView;
        this.savingsTextView = savingsTextView;
        this.topDivider = topDivider;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    /** Inflates ui_view_savings_info into parent, which becomes the root. */
    @NonNull
    public static UiViewSavingsInfoBinding inflate(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        inflater.inflate(R.layout.ui_view_savings_info, parent);
        return bind(parent);
    }

    @NonNull
    public static UiViewSavingsInfoBinding bind(@NonNull View rootView) {
        TextView savingsTextView = rootView.findViewById(R.id.savingsTextView);
        if (savingsTextView == null) {
            throw new NullPointerException("Missing required view with ID: savingsTextView");
        }
        View topDivider = rootView.findViewById(R.id.topDivider);
        if (topDivider == null) {
            throw new NullPointerException("Missing required view with ID: topDivider");
        }
        // Reached only when both lookups have succeeded, so neither field is null.
        return new UiViewSavingsInfoBinding(rootView, savingsTextView, topDivider);
    }
}
