/*
 * Adapts a (CompoundButton, Boolean) lambda to the platform checked-change listener and passes
 * every change straight through.
 */
package app.debug.cells

import android.widget.CompoundButton

class SwitchChangeListener(val callback: (CompoundButton, Boolean)-> Unit) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(button: CompoundButton, isChecked: Boolean) {
        callback(button, isChecked)
    }
}
