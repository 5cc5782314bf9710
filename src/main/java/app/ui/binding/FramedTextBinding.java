/*
 * Keeps a ConstraintLayout root together with a FrameLayout and a message TextView, set only
 * through the constructor.
 */
package app.ui.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

public final class FramedTextBinding implements ViewBinding {
    public final ConstraintLayout root;
    public final FrameLayout frameContainer;
    public final TextView messageText;

    /**
     * References are stored as passed, and nothing checks that the frame and text actually sit
     * inside root.
     */
    public FramedTextBinding(ConstraintLayout root, FrameLayout frameContainer, TextView messageText) {
        this.root = root;
        this.frameContainer = frameContainer;
        this.messageText = messageText;
    }

    @Override
    public View getRoot() {
        return root;
    }
}
