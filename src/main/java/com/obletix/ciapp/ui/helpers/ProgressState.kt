package com.obletix.ciapp.ui.helpers

/**
 * Class for progress view state on screen, gathered with Resource
 */
enum class ProgressState {
  /**
   * Used when idle and, by ProgressStateMapper, for errors; it hides any shown progress view.
   */
  HIDDEN,
  LOADING,
  SUCCESS,
}
