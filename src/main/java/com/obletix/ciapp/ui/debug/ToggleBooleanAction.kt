/*
 * Accepts a Boolean and does nothing with it; invoking it has no effect.
 */
package com.obletix.ciapp.ui.debug

class ToggleBooleanAction : Function1<Boolean, Unit> {
    override fun invoke(value: Boolean) {
        //no-op
    }
}
