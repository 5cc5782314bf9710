package app.ui.components

import androidx.annotation.ColorRes
import com.obletix.ciapp.R

sealed class InputValidationState(@ColorRes val colorRes: Int) {
    /**
     * Neutral state of the input.
     */
    object NeutralState: InputValidationState(R.color.textInputView_neutral_backgroundColor)

    /**
     * State used to notify that an error occurred.
     */
    data class ErrorState(val message: String): InputValidationState(R.color.textInputView_error_backgroundColor)

    /**
     * State used when the input is valid.
     */
    object ValidState: InputValidationState(R.color.textInputView_valid_backgroundColor)
}
