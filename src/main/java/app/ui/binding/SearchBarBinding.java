/*
 * Inflates a search-bar layout into a caller's container and exposes its background, clear button,
 * text field, magnifier icon and zone, results text and click target as typed fields. inflate
 * looks the seven views up one at a time in a fixed order, each lookup nested inside the success
 * of the one before. It builds the binding only when all are found; the first absent ID stops the
 * chain and is named in the thrown exception.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

import com.obletix.ciapp.R;

public final class SearchBarBinding implements ViewBinding {
    public final View root;
    public final View background;
    public final ImageView clearButton;
    public final EditText editText;
    public final ImageView magnifierIcon;
    public final FrameLayout magnifierZone;
    public final TextView resultsTextView;
    public final View searchBarClickButton;

    public SearchBarBinding(View root, View background, ImageView clearButton, EditText editText, ImageView magnifierIcon, FrameLayout magnifierZone, TextView resultsTextView, View searchBarClickButton) {
        this.root = root;
        this.background = background;
        this.clearButton = clearButton;
        this.editText = editText;
        this.magnifierIcon = magnifierIcon;
        this.magnifierZone = magnifierZone;
        this.resultsTextView = resultsTextView;
        this.searchBarClickButton = searchBarClickButton;
    }

    @Override
    public View getRoot() {
        return root;
    }

    // Inflates the merge layout into parent; the parent itself becomes the root.
    public static SearchBarBinding inflate(LayoutInflater inflater, ViewGroup parent) {
        // A merge layout cannot be inflated without a parent, so null is rejected up front with
        // the message "parent".
        if (parent == null) throw new NullPointerException("parent");
        // The two-argument inflate attaches the new views directly to parent, which is why every
        // lookup below runs on parent.
        inflater.inflate(R.layout.ui_view_search_bar, parent);
        // findViewById searches parent's whole subtree, so if parent already held an earlier view
        // with the same ID, that view can be returned instead of the new one.
        View background = parent.findViewById(R.id.background);
        if (background != null) {
            ImageView clearButton = parent.findViewById(R.id.clearButton);
            if (clearButton != null) {
                EditText editText = parent.findViewById(R.id.editText);
                if (editText != null) {
                    ImageView magnifierIcon = parent.findViewById(R.id.magnifierIcon);
                    if (magnifierIcon != null) {
                        FrameLayout magnifierZone = parent.findViewById(R.id.magnifierZone);
                        if (magnifierZone != null) {
                            TextView resultsTextView = parent.findViewById(R.id.resultsTextView);
                            if (resultsTextView != null) {
                                View searchBarClickButton = parent.findViewById(R.id.searchBarClickButton);
                                if (searchBarClickButton != null) {
                                    // parent is passed as root, so getRoot returns the caller's
                                    // container rather than a view created by this inflate.
                                    return new SearchBarBinding(parent, background, clearButton, editText, magnifierIcon, magnifierZone, resultsTextView, searchBarClickButton);
                                } else {
                                    // Reached only when the six earlier views exist; a layout
                                    // lacking just searchBarClickButton throws "Missing required
                                    // view with ID: searchBarClickButton".
                                    throw new NullPointerException("Missing required view with ID: ".concat("searchBarClickButton"));
                                }
                            } else {
                                throw new NullPointerException("Missing required view with ID: ".concat("resultsTextView"));
                            }
                        } else {
                            throw new NullPointerException("Missing required view with ID: ".concat("magnifierZone"));
                        }
                    } else {
                        throw new NullPointerException("Missing required view with ID: ".concat("magnifierIcon"));
                    }
                } else {
                    throw new NullPointerException("Missing required view with ID: ".concat("editText"));
                }
            } else {
                throw new NullPointerException("Missing required view with ID: ".concat("clearButton"));
            }
        } else {
            // background is looked up first, so when several views are missing this is the ID
            // reported and the later ones are never searched.
            throw new NullPointerException("Missing required view with ID: ".concat("background"));
        }
    }
}
