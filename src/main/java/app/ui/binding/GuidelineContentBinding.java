/*
 * Holds a root view with a ConstraintLayout Guideline and the heading, icon, body and footer
 * views. Instances come only from the constructor, which assigns the six references without
 * checks.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;

public final class GuidelineContentBinding implements ViewBinding {
    public final View root;
    /**
     * Guideline is a ConstraintLayout helper that is not drawn; holding it lets callers read or
     * move its position.
     */
    public final Guideline guideline;
    public final TextView headingText;
    public final ImageView iconImage;
    public final TextView bodyText;
    public final TextView footerText;

    public GuidelineContentBinding(View root, Guideline guideline, TextView headingText, ImageView iconImage, TextView bodyText, TextView footerText) {
        this.root = root;
        this.guideline = guideline;
        this.headingText = headingText;
        this.iconImage = iconImage;
        this.bodyText = bodyText;
        this.footerText = footerText;
    }

    @Override
    public View getRoot() {
        return root;
    }
}
