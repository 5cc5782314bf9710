/*
 * Calls emailAssertion() on the TextInputBuilder it is given and discards whatever that call
 * returns.
 */
package com.obletix.ciapp.ui.debug

import app.ui.validation.TextInputBuilder

class EmailAssertionCheckActionTwo : Function1<TextInputBuilder, Unit> {
    override fun invoke(builder: TextInputBuilder) {
        builder
                .emailAssertion()
    }
}
