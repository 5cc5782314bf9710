/*
 * Shows a password field whose subtitle is a live checklist of three rules: at least one letter,
 * at least one digit and at least eight characters. bindTo builds a text-input model with these
 * assertions and a ValidationSubtitleView as its custom subtitle, passes it to the base
 * TextInputView, then listens to the validator's state stream. Each emitted ValidationResult
 * becomes three row models. On the first emission the rows are created; after that, only rows
 * whose state flipped are animated. The subtitle view's validationItems map is the state that
 * carries one emission over to the next.
 */
package com.obletix.ciapp.ui.molecules

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import app.ui.atoms.AssertionUIModel
import app.ui.atoms.ValidationSubtitleView
import app.ui.components.PasswordValidatedTextInputUIModel
import app.ui.components.SubtitleType
import app.ui.components.TextInputUIModel
import app.ui.validation.MinDigitsAssertion
import app.ui.validation.MinLengthAssertion
import app.ui.validation.MinLettersAssertion
import app.ui.validation.ValidationResult
import app.ui.text.ViewUtils
import com.obletix.ciapp.R
import com.google.android.material.textview.MaterialTextView

class PasswordValidatedTextInputView : TextInputView {

  /**
   * Created in every constructor because a val must be set there, before bindTo hands it to the
   * base view as the subtitle.
   */
  val assertionsLayout: ValidationSubtitleView

  constructor(context: Context) : super(context) {
    assertionsLayout = ValidationSubtitleView(this.context)
  }

  constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
    assertionsLayout = ValidationSubtitleView(this.context)
  }

  constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
    assertionsLayout = ValidationSubtitleView(this.context)
  }

  /**
   * The rows appear only after this call, since both the subtitle setup and the state subscription
   * happen here.
   */
  fun bindTo(model: PasswordValidatedTextInputUIModel) {
    val inputModel = TextInputUIModel(
        title = model.title,
        subtitleType = SubtitleType.CustomViewSubtitle(assertionsLayout),
        value = model.value,
        hint = model.hint,
        inputType = InputType.PASSWORD,
        validator = {
          this.lengthAssertion().apply {
            this.setMinLength(8)
            // Every rule reports the same generic error text; the wording for each separate rule
            // lives only in the subtitle rows built below.
            withMessage(R.string.passwordInput_genericError_text)
          }
          MinLettersAssertion().also { this.addAssertion(it) }.apply {
            // Unlike the other two rules, this assertion is built here and registered through
            // addAssertion before its minimum is set.
            this.minLetters = 1
            withMessage(R.string.passwordInput_genericError_text)
          }
          this.numberAssertion().apply {
            this.setMinDigits(1)
            withMessage(R.string.passwordInput_genericError_text)
          }
        }
    )

    super.bind(inputModel)

    // With the safe calls, nothing is subscribed when there is no validator or state stream;
    // stream errors are only printed.
    validator?.stateSubject?.subscribe({

      val currentState: ValidationResult = it as ValidationResult

      // Each flag starts true and turns false only when an assertion of its type is among the
      // failed ones, so an empty error list marks all three rows valid.
      var lettersOk = true
      var digitsOk = true
      var lengthOk = true

      for (assertion in currentState.errorsCopy) {
        when (assertion) {
          is MinLettersAssertion -> {
            lettersOk = false
          }
          is MinDigitsAssertion -> {
            digitsOk = false
          }
          is MinLengthAssertion -> {
            lengthOk = false
          }
        }
      }

      // Ids 0, 1 and 2 fix the row order and serve as the keys into validationItems.
      val content = listOf(
          AssertionUIModel(
              id = 0,
              text = context.getString(R.string.passwordInput_atLeast1LetterError_text),
              isValid = lettersOk),
          AssertionUIModel(
              id = 1,
              text = context.getString(R.string.passwordInput_atLeast1NumberError_text),
              isValid = digitsOk),
          AssertionUIModel(
              id = 2,
              text = context.getString(R.string.passwordInput_atLeast8CharactersError_text),
              isValid = lengthOk))

      // First, we check if we already have all our items with their previous order
      val newList = content.map { it.id }
      // For example, on the first emission validationItems is empty, so [] differs from [0, 1, 2]
      // and the rows are built; later emissions find the same keys in the same order and take the
      // animation branch.
      val oldList = assertionsLayout.validationItems.map { it.key }

      if (oldList != newList) {
        // New content, just update it
        for ((_, item) in assertionsLayout.validationItems) {
          // Both views of each old row leave the layout before the map is cleared, so no stale
          // rows stay visible.
          assertionsLayout.removeView(item.icon)
          assertionsLayout.removeView(item.description)
        }

        assertionsLayout.validationItems.clear()
        for ((id, text, isValid) in content) {
          val icon = ImageView(assertionsLayout.context)
          val textView = MaterialTextView(assertionsLayout.context)
          // the three rules share the form's width (each wraps its words), so none runs off its edge
          val layoutParams = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f)

          // These margins are raw pixel values, as LayoutParams takes them.
          layoutParams.marginStart = 2
          layoutParams.marginEnd = 10
          textView.layoutParams = layoutParams
          textView.text = text

          // New rows get their icon and color directly, with no animation.
          if (isValid) {
            icon.setImageResource(R.drawable.ic_validation_subtitle_valid)
            textView.setTextColor(Color.parseColor("#4DB1A8"))
          } else {
            icon.setImageResource(R.drawable.ic_validation_subtitle_invalid)
            textView.setTextColor(Color.parseColor("#494746"))
          }

          // The stored valid flag is what the next emission compares against.
          assertionsLayout.validationItems[id] = ValidationSubtitleView.ValidationItem(valid = isValid, icon = icon, description = textView)
          assertionsLayout.addView(icon)
          assertionsLayout.addView(textView)
        }
      } else {
        // Same items: only animate the ones whose state changed
        content.forEach { assertionModel ->
          val item = assertionsLayout.validationItems[assertionModel.id]
          // The key lists matched, so every id has an item here; rows whose state is unchanged are
          // left alone.
          if (item!!.valid != assertionModel.isValid) {
            if (assertionModel.isValid) {
              ViewUtils.animateImageResource(
                  imageView = item.icon,
                  drawable = R.drawable.ic_validation_subtitle_valid,
                  duration = assertionsLayout.animationDuration)

              ViewUtils.animateTextColor(
                  view = item.description,
                  toColor = Color.parseColor("#4DB1A8"),
                  duration = assertionsLayout.animationDuration)
            } else {
              ViewUtils.animateImageResource(
                  imageView = item.icon,
                  drawable = R.drawable.ic_validation_subtitle_invalid,
                  duration = assertionsLayout.animationDuration)

              ViewUtils.animateTextColor(
                  view = item.description,
                  toColor = Color.parseColor("#494746"),
                  duration = assertionsLayout.animationDuration)
            }

            // Storing the new state keeps the next emission from replaying the same animation.
            item.valid = assertionModel.isValid
          }
        }
      }
    }, Throwable::printStackTrace)
  }
}
