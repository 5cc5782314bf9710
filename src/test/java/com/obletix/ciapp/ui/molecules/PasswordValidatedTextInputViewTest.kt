/*
 * Builds a PasswordValidatedTextInputView on the bare Application, binds it to a labelled model
 * and types passwords into its EditText, reading after each isValid() call the valid flag of every
 * row in its assertions layout.
 */
package com.obletix.ciapp.ui.molecules

import android.app.Application
import android.widget.EditText
import app.ui.components.PasswordValidatedTextInputUIModel
import com.obletix.ciapp.R
import com.obletix.ciapp.common.StringSource
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** The sign-up password rule: eight characters with a letter and a digit, each shown as its own row. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PasswordValidatedTextInputViewTest {

    @Test
    fun aPasswordNeedsEightCharactersALetterAndADigitAndEachRowTellsWhichIsMissing() {
        val view = PasswordValidatedTextInputView(RuntimeEnvironment.getApplication())
        view.bindTo(PasswordValidatedTextInputUIModel(StringSource.String("Password")))
        val input = view.requireViewById<EditText>(R.id.inputEditText)
        fun rowsFor(text: String): List<Boolean> {
            input.setText(text)
            // Called for its effect of refreshing the rows; the result is ignored here.
            view.isValid()
            return view.assertionsLayout.validationItems.values.map { it.valid }
        }

        // The cases show the rows' order as length, digit, letter: abcdefgh has eight letters but
        // no digit.
        assertEquals(listOf(true, false, true), rowsFor("abcdefgh"))
        assertFalse(view.isValid())
        // 123 has a digit only and is five characters short of eight.
        assertEquals(listOf(false, true, false), rowsFor("123"))
        // abcdefg1 is exactly eight characters, so eight counts as enough.
        assertEquals(listOf(true, true, true), rowsFor("abcdefg1"))
        assertTrue(view.isValid())
    }
}
