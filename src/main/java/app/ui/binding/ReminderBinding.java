/*
 * Pairs a plain View root with one RemainingStepsReminderView. The constructor stores both
 * unchanged, and getRoot returns the root.
 */
package app.ui.binding;

import android.view.View;

import com.obletix.ciapp.ui.molecules.RemainingStepsReminderView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class ReminderBinding implements ViewBinding {

    @NonNull
    public final View root;

    /**
     * The only child reference; nothing in this class sets its content or state.
     */
    @NonNull
    public final RemainingStepsReminderView reminder;

    public ReminderBinding(@NonNull View root, @NonNull RemainingStepsReminderView reminder) {
        this.root = root;
        this.reminder = reminder;
    }

    @NonNull
    @Override
    public View getRoot() {
        return root;
    }

}
