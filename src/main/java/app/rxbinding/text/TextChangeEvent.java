/*
 * Value object for one text change: it pairs a non-null text view with the editable given for the
 * change, and compares and hashes by both fields.
 */
package app.rxbinding.text;

import android.text.Editable;
import android.widget.TextView;

/**
 * A text change of a text view, with the editable holding the new text.
 */
public final class TextChangeEvent extends ViewEvent {

    public final TextView view;

    /**
     * The editable for the new text.
     */
    public final Editable editable;

    public TextChangeEvent(TextView view, Editable editable) {
        // Only the view is checked here; a null editable is accepted and handled by equals,
        // hashCode and toString.
        if (view == null) {
            throw new NullPointerException("Null view");
        }
        this.view = view;
        this.editable = editable;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof ViewEvent) {
            TextChangeEvent other = (TextChangeEvent) o;
            return view.equals(other.view)
                    && (editable == null ? other.editable == null : editable.equals(other.editable));
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Mixes the view hash with the constant 1000003, then XORs the editable hash; a null
        // editable contributes 0, leaving the mixed view hash alone.
        int hash = (view.hashCode() ^ 1000003) * 1000003;
        return hash ^ (editable == null ? 0 : editable.hashCode());
    }

    @Override
    public String toString() {
        return "TextViewAfterTextChangeEvent{view=" + view + ", editable=" + editable + "}";
    }
}
