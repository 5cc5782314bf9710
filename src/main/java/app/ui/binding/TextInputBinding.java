/*
 * Inflates a text-input layout into a caller's container and binds eight views: title and subtitle
 * texts, a FrameLayout, the input background and EditText, an end icon, a password-visibility
 * toggle and an error text. inflate resolves the IDs in alphabetical order, each nested inside the
 * success of the previous one, and constructs the binding only when every one is found. The first
 * missing ID ends the search and is named in a NullPointerException, and getRoot returns the
 * parent itself.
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

public final class TextInputBinding implements ViewBinding {
    public final View root;
    public final ImageView endIcon;
    public final TextView errorTextView;
    public final View inputBackground;
    public final EditText inputEditText;
    public final FrameLayout subtitleCustomViewLayout;
    public final TextView subtitleTextView;
    public final TextView titleTextView;
    /**
     * Declared as TextView, so a view with this ID of another type fails the cast inside inflate.
     */
    public final TextView togglePasswordVisibility;

    public TextInputBinding(View root, ImageView endIcon, TextView errorTextView, View inputBackground, EditText inputEditText, FrameLayout subtitleCustomViewLayout, TextView subtitleTextView, TextView titleTextView, TextView togglePasswordVisibility) {
        this.root = root;
        this.endIcon = endIcon;
        this.errorTextView = errorTextView;
        this.inputBackground = inputBackground;
        this.inputEditText = inputEditText;
        this.subtitleCustomViewLayout = subtitleCustomViewLayout;
        this.subtitleTextView = subtitleTextView;
        this.titleTextView = titleTextView;
        this.togglePasswordVisibility = togglePasswordVisibility;
    }

    @Override
    public View getRoot() {
        return root;
    }

    // Inflates the merge layout into parent; the parent itself becomes the root.
    public static TextInputBinding inflate(LayoutInflater inflater, ViewGroup parent) {
        // A merge layout needs a parent to attach to, so null is rejected first with the message
        // "parent".
        if (parent == null) throw new NullPointerException("parent");
        // The inflated views become children of parent, which is why all lookups below search
        // parent.
        inflater.inflate(R.layout.ui_view_text_input, parent);
        // Lookups run in the order endIcon, errorTextView, inputBackground and onward, so when
        // several IDs are missing only the first in that order is reported.
        ImageView endIcon = parent.findViewById(R.id.endIcon);
        if (endIcon != null) {
            TextView errorTextView = parent.findViewById(R.id.errorTextView);
            if (errorTextView != null) {
                View inputBackground = parent.findViewById(R.id.inputBackground);
                if (inputBackground != null) {
                    EditText inputEditText = parent.findViewById(R.id.inputEditText);
                    if (inputEditText != null) {
                        FrameLayout subtitleCustomViewLayout = parent.findViewById(R.id.subtitleCustomViewLayout);
                        if (subtitleCustomViewLayout != null) {
                            TextView subtitleTextView = parent.findViewById(R.id.subtitleTextView);
                            if (subtitleTextView != null) {
                                TextView titleTextView = parent.findViewById(R.id.titleTextView);
                                if (titleTextView != null) {
                                    TextView togglePasswordVisibility = parent.findViewById(R.id.togglePasswordVisibility);
                                    if (togglePasswordVisibility != null) {
                                        // All eight lookups succeeded; parent is stored as root,
                                        // so getRoot returns the caller's container.
                                        return new TextInputBinding(parent, endIcon, errorTextView, inputBackground, inputEditText, subtitleCustomViewLayout, subtitleTextView, titleTextView, togglePasswordVisibility);
                                    } else {
                                        // Reached only once the other seven views exist; with just
                                        // this one absent the message is "Missing required view
                                        // with ID: togglePasswordVisibility".
                                        throw new NullPointerException("Missing required view with ID: ".concat("togglePasswordVisibility"));
                                    }
                                } else {
                                    throw new NullPointerException("Missing required view with ID: ".concat("titleTextView"));
                                }
                            } else {
                                throw new NullPointerException("Missing required view with ID: ".concat("subtitleTextView"));
                            }
                        } else {
                            throw new NullPointerException("Missing required view with ID: ".concat("subtitleCustomViewLayout"));
                        }
                    } else {
                        throw new NullPointerException("Missing required view with ID: ".concat("inputEditText"));
                    }
                } else {
                    throw new NullPointerException("Missing required view with ID: ".concat("inputBackground"));
                }
            } else {
                throw new NullPointerException("Missing required view with ID: ".concat("errorTextView"));
            }
        } else {
            // endIcon is checked first, so a layout missing both endIcon and inputEditText reports
            // endIcon and never searches the rest.
            throw new NullPointerException("Missing required view with ID: ".concat("endIcon"));
        }
    }
}
