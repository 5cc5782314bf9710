/*
 * Keeps the web view, two progress bars and four image buttons of the
 * common_controller_in_app_browser layout in fields, so a controller can reach them directly.
 * inflate creates the layout, optionally adds it to parent, and passes the root to bind. bind
 * looks each view up by id and refuses to build the binding if one is absent. The root is held as
 * a plain View in a private field and exposed only through getRoot.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import com.obletix.ciapp.R;

/**
 * Views of common_controller_in_app_browser, found by id.
 */
public final class CommonControllerInAppBrowserBinding implements ViewBinding {

    /**
     * Private and typed View, so callers get the root only as a View; bind does no cast, so any
     * root class is accepted.
     */
    @NonNull
    private final View rootView;

    @NonNull
    public final WebView webView;

    @NonNull
    public final ProgressBar progressBar;

    /**
     * Separate from progressBar: bind looks up both by their own ids, so the layout needs two
     * distinct ProgressBar views.
     */
    @NonNull
    public final ProgressBar cookieLoadingProgressBar;

    @NonNull
    public final ImageButton previousButton;

    @NonNull
    public final ImageButton nextButton;

    @NonNull
    public final ImageButton reloadButton;

    @NonNull
    public final ImageButton externalBrowserButton;

    /**
     * Only bind calls this, after checking each view for null.
     */
    private CommonControllerInAppBrowserBinding(@NonNull View rootView, @NonNull WebView webView, @NonNull ProgressBar progressBar, @NonNull ProgressBar cookieLoadingProgressBar, @NonNull ImageButton previousButton, @NonNull ImageButton nextButton, @NonNull ImageButton reloadButton, @NonNull ImageButton externalBrowserButton) {
        this.rootView = rootView;
        this.webView = webView;
        this.progressBar = progressBar;
        this.cookieLoadingProgressBar = cookieLoadingProgressBar;
        this.previousButton = previousButton;
        this.nextButton = nextButton;
        this.reloadButton = reloadButton;
        this.externalBrowserButton = externalBrowserButton;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    /** Inflates common_controller_in_app_browser, added to parent when attachToParent is set. */
    @NonNull
    public static CommonControllerInAppBrowserBinding inflate(@NonNull LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // attachToRoot stays false, so parent only supplies the root's layout params. Adding is
        // done just below, and a null parent with attachToParent true fails at addView with
        // NullPointerException.
        View root = inflater.inflate(R.layout.common_controller_in_app_browser, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static CommonControllerInAppBrowserBinding bind(@NonNull View rootView) {
        // Lookups run in field order and each is checked at once. When several ids are missing,
        // the exception names the first of them, webView before progressBar and so on.
        WebView webView = rootView.findViewById(R.id.webView);
        if (webView == null) {
            throw new NullPointerException("Missing required view with ID: webView");
        }
        ProgressBar progressBar = rootView.findViewById(R.id.progressBar);
        if (progressBar == null) {
            throw new NullPointerException("Missing required view with ID: progressBar");
        }
        ProgressBar cookieLoadingProgressBar = rootView.findViewById(R.id.cookieLoadingProgressBar);
        if (cookieLoadingProgressBar == null) {
            throw new NullPointerException("Missing required view with ID: cookieLoadingProgressBar");
        }
        ImageButton previousButton = rootView.findViewById(R.id.previousButton);
        if (previousButton == null) {
            throw new NullPointerException("Missing required view with ID: previousButton");
        }
        ImageButton nextButton = rootView.findViewById(R.id.nextButton);
        if (nextButton == null) {
            throw new NullPointerException("Missing required view with ID: nextButton");
        }
        ImageButton reloadButton = rootView.findViewById(R.id.reloadButton);
        if (reloadButton == null) {
            throw new NullPointerException("Missing required view with ID: reloadButton");
        }
        ImageButton externalBrowserButton = rootView.findViewById(R.id.externalBrowserButton);
        if (externalBrowserButton == null) {
            throw new NullPointerException("Missing required view with ID: externalBrowserButton");
        }
        return new CommonControllerInAppBrowserBinding(rootView, webView, progressBar, cookieLoadingProgressBar, previousButton, nextButton, reloadButton, externalBrowserButton);
    }
}
