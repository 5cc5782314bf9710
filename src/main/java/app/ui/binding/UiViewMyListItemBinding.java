/*
 * Gives typed access to the ten views that bind looks up in ui_view_my_list_item: text views,
 * image views, a ProgressBarView and a plain View. bind searches for each id under the given root
 * in field order. It throws a NullPointerException naming the first id it cannot find, so a
 * binding is built only when every view is present. inflate adds the layout to a parent and binds
 * that parent, which getRoot then returns. All fields are final and set once in the private
 * constructor.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import com.obletix.ciapp.R;
import com.obletix.ciapp.ui.atoms.ProgressBarView;

/**
 * Views of ui_view_my_list_item, found by id.
 */
public final class UiViewMyListItemBinding implements ViewBinding {

    /**
     * The view passed to bind; when the binding is built through inflate, this is the parent
     * ViewGroup, not the top view of the layout itself.
     */
    @NonNull
    private final View rootView;

    @NonNull
    public final TextView title;

    @NonNull
    public final TextView availabilityDescription;

    @NonNull
    public final TextView description;

    @NonNull
    public final ImageView image;

    @NonNull
    public final ProgressBarView progressBarView;

    @NonNull
    public final ImageView deleteButton;

    @NonNull
    public final ImageView checkbox;

    @NonNull
    public final ImageView checkboxCheck;

    @NonNull
    public final ImageView handle;

    /**
     * Declared as a plain View, so any view type under the itemButton id satisfies bind; code that
     * needs a narrower type has to cast it.
     */
    @NonNull
    public final View itemButton;

    /**
     * Private so that bind is the only way to create a binding, which keeps every field non-null
     * as the annotations state.
     */
    private UiViewMyListItemBinding(@NonNull View rootView, @NonNull TextView title, @NonNull TextView availabilityDescription, @NonNull TextView description, @NonNull ImageView image, @NonNull ProgressBarView progressBarView, @NonNull ImageView deleteButton, @NonNull ImageView checkbox, @NonNull ImageView checkboxCheck, @NonNull ImageView handle, @NonNull View itemButton) {
        this.rootView = rootView;
        this.title = title;
        this.availabilityDescription = availabilityDescription;
        this.description = description;
        this.image = image;
        this.progressBarView = progressBarView;
        this.deleteButton = deleteButton;
        this.checkbox = checkbox;
        this.checkboxCheck = checkboxCheck;
        this.handle = handle;
        this.itemButton = itemButton;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    /** Inflates ui_view_my_list_item into parent, which becomes the root. */
    @NonNull
    public static UiViewMyListItemBinding inflate(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        // The views must be added to parent first, because bind below only finds ids that are
        // already in parent's subtree.
        inflater.inflate(R.layout.ui_view_my_list_item, parent);
        return bind(parent);
    }

    @NonNull
    public static UiViewMyListItemBinding bind(@NonNull View rootView) {
        // Lookups run in field order: if both title and image are missing, the exception names
        // title, because the method throws at the first failure.
        TextView title = rootView.findViewById(R.id.title);
        if (title == null) {
            throw new NullPointerException("Missing required view with ID: title");
        }
        TextView availabilityDescription = rootView.findViewById(R.id.availabilityDescription);
        if (availabilityDescription == null) {
            throw new NullPointerException("Missing required view with ID: availabilityDescription");
        }
        TextView description = rootView.findViewById(R.id.description);
        if (description == null) {
            throw new NullPointerException("Missing required view with ID: description");
        }
        ImageView image = rootView.findViewById(R.id.image);
        if (image == null) {
            throw new NullPointerException("Missing required view with ID: image");
        }
        // progressBarView is found by id like the platform views; the view under this id must be a
        // ProgressBarView or a subclass, or the assignment throws ClassCastException.
        ProgressBarView progressBarView = rootView.findViewById(R.id.progressBarView);
        if (progressBarView == null) {
            throw new NullPointerException("Missing required view with ID: progressBarView");
        }
        ImageView deleteButton = rootView.findViewById(R.id.deleteButton);
        if (deleteButton == null) {
            throw new NullPointerException("Missing required view with ID: deleteButton");
        }
        ImageView checkbox = rootView.findViewById(R.id.checkbox);
        if (checkbox == null) {
            throw new NullPointerException("Missing required view with ID: checkbox");
        }
        ImageView checkboxCheck = rootView.findViewById(R.id.checkboxCheck);
        if (checkboxCheck == null) {
            throw new NullPointerException("Missing required view with ID: checkboxCheck");
        }
        ImageView handle = rootView.findViewById(R.id.handle);
        if (handle == null) {
            throw new NullPointerException("Missing required view with ID: handle");
        }
        View itemButton = rootView.findViewById(R.id.itemButton);
        if (itemButton == null) {
            throw new NullPointerException("Missing required view with ID: itemButton");
        }
        return new UiViewMyListItemBinding(rootView, title, availabilityDescription, description, image, progressBarView, deleteButton, checkbox, checkboxCheck, handle, itemButton);
    }
}
