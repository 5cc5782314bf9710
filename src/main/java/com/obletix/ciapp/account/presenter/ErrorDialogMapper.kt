package com.obletix.ciapp.account.presenter

import app.resource.ErrorDialogUIModel
import app.result.Resource
import com.obletix.ciapp.R
import com.obletix.ciapp.common.StringSource
import com.obletix.ciapp.common.extensions.presentableErrorMessage
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.functions.Function

/**
 * Turns errors from the user-state stream into a dialog model.
 */
object ErrorDialogMapper : Function<Throwable, ErrorDialogUIModel> {
  override fun apply(it: Throwable): ErrorDialogUIModel {
    return it.toDialogUIModel()
  }
}

/** The error dialog for a failure: the common title over the failure's presentable message. */
fun Throwable.toDialogUIModel(): ErrorDialogUIModel =
  ErrorDialogUIModel(StringSource.Res(R.string.app_error_title), presentableErrorMessage())

/** The failures of a request's results. */
fun Observable<Resource>.errors(): Observable<Throwable> =
  ofType(Resource.Error::class.java).map { it.throwable }

/** One Unit per successful result. */
fun Observable<Resource>.successes(): Observable<Unit> =
  filter { it is Resource.Success }.map { Unit }
