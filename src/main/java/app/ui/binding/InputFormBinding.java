/*
 * Groups a ConstraintLayout root with a submit MaterialButton and an EditText, each assigned once
 * through the constructor with no checks.
 */
package app.ui.binding;

import android.view.View;
import android.widget.EditText;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.button.MaterialButton;

public final class InputFormBinding implements ViewBinding {
    public final ConstraintLayout root;
    public final MaterialButton submitButton;
    public final EditText inputField;

    /**
     * Button comes before field, and since their types differ a swapped call does not compile.
     */
    public InputFormBinding(ConstraintLayout root, MaterialButton submitButton, EditText inputField) {
        this.root = root;
        this.submitButton = submitButton;
        this.inputField = inputField;
    }

    @Override
    public View getRoot() {
        return root;
    }
}
