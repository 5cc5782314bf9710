/*
 * Holds a ConstraintLayout root with a WebView, a LinearLayout content area, two ProgressBars and
 * four ImageViews for the left, right, close and menu icons. It stores only what its constructor
 * receives, neither looking views up nor configuring the WebView.
 */
package app.ui.binding;

import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

public final class WebContentBinding implements ViewBinding {
    public final ConstraintLayout root;
    public final ProgressBar progressBar;
    public final ImageView leftIcon;
    public final ImageView rightIcon;
    public final ImageView closeIcon;
    public final ProgressBar loadingIndicator;
    public final ImageView menuIcon;
    public final LinearLayout contentLayout;
    public final WebView webView;

    /**
     * progressBar and loadingIndicator are both ProgressBar and the four icons are all ImageView,
     * so arguments in the wrong order still compile and bind the wrong views.
     */
    public WebContentBinding(ConstraintLayout root, ProgressBar progressBar, ImageView leftIcon, ImageView rightIcon, ImageView closeIcon, ProgressBar loadingIndicator, ImageView menuIcon, LinearLayout contentLayout, WebView webView) {
        this.root = root;
        this.progressBar = progressBar;
        this.leftIcon = leftIcon;
        this.rightIcon = rightIcon;
        this.closeIcon = closeIcon;
        this.loadingIndicator = loadingIndicator;
        this.menuIcon = menuIcon;
        this.contentLayout = contentLayout;
        this.webView = webView;
    }

    @Override
    public View getRoot() {
        return root;
    }
}
