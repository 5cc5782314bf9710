package com.obletix.ciapp.account.presenter

import app.resource.ErrorDialogUiModel
import app.toDialogUIModel
import io.reactivex.rxjava3.functions.Function

/**
 * Turns errors from the user-state stream into a dialog model.
 */
object ErrorDialogMapper : Function<Throwable, ErrorDialogUiModel> {
  override fun apply(it: Throwable): ErrorDialogUiModel {
    return it.toDialogUIModel()
  }
}
