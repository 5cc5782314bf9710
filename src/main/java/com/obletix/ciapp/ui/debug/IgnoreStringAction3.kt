/*
 * Accepts a String and does nothing with it; invoking it has no effect.
 */
package com.obletix.ciapp.ui.debug

class IgnoreStringAction3 : Function1<String, Unit> {
    override fun invoke(value: String) {
        //noop
    }
}
