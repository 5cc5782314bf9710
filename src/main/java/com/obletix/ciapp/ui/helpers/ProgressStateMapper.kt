package com.obletix.ciapp.ui.helpers

import app.result.Resource
import io.reactivex.rxjava3.functions.Function

/**
 * Resource type mapper, used to maintain certain progress state views.
 */
object ProgressStateMapper : Function<Resource, ProgressState> {
  /**
   * Covers every Resource case, and an error hides the progress view rather than showing a
   * distinct state.
   */
  override fun apply(value: Resource): ProgressState = when (value) {
    is Resource.Loading -> ProgressState.LOADING
    is Resource.Success -> ProgressState.SUCCESS
    is Resource.Error -> ProgressState.HIDDEN
  }
}
