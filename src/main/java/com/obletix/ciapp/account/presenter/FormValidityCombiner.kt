package com.obletix.ciapp.account.presenter

import io.reactivex.rxjava3.functions.Function3

// The form is valid only when all three fields report themselves valid.
class FormValidityCombiner<T1 : Any, T2 : Any, T3 : Any, R : Any>() : Function3<T1, T2, T3, R> {
  /**
   * Each input must be a Pair with a Boolean second; otherwise the cast throws. The result is cast
   * to R, so R must be Boolean.
   */
  override fun apply(firstName: T1, lastName: T2, emailAddress: T3): R {
    val (_, isFirstNameValid) = firstName as Pair<*, Boolean>
    val (_, isLastNameValid) = lastName as Pair<*, Boolean>
    val (_, isEmailValid) = emailAddress as Pair<*, Boolean>

    return (isFirstNameValid && isLastNameValid && isEmailValid) as R
  }
}
