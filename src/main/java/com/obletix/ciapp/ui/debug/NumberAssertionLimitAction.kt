/*
 * Calls numberAssertion() on the given TextInputBuilder, then setMinDigits(5) on what that
 * returns, discarding the final result.
 */
package com.obletix.ciapp.ui.debug

import app.ui.validation.TextInputBuilder

class NumberAssertionLimitAction : Function1<TextInputBuilder, Unit> {
    override fun invoke(builder: TextInputBuilder) {
        builder
                .numberAssertion()
                .setMinDigits(5)
    }
}
