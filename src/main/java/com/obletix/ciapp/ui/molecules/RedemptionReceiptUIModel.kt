/*
 * Carries what a redemption receipt shows: its image, processing state, submission date and an
 * optional tap callback.
 */
package com.obletix.ciapp.ui.molecules

import app.imageloader.ImageSource
import com.obletix.ciapp.common.StringSource

data class RedemptionReceiptUIModel(
  val image: ImageSource,
  val state: State,
  val submissionDate: StringSource,
  val buttonTapped: (() -> Unit)?
) {
  enum class State() {
    HIDDEN,
    PROCESSING,
    INQUIRED,
    PROCESSED;
  }
}
