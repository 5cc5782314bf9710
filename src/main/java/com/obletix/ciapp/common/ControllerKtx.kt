package com.obletix.ciapp.common

import android.app.Activity
import android.view.inputmethod.InputMethodManager
import app.resource.ErrorDialogUIModel
import app.ui.base.BindingListenerController
import app.ui.base.ResultListener
import com.bluelinelabs.conductor.Controller
import com.bluelinelabs.conductor.Router
import com.bluelinelabs.conductor.RouterTransaction
import com.bluelinelabs.conductor.changehandler.FadeChangeHandler
import com.bluelinelabs.conductor.changehandler.HorizontalChangeHandler
import com.bluelinelabs.conductor.changehandler.VerticalChangeHandler
import com.obletix.ciapp.R
import com.obletix.ciapp.common.views.DialogController
import com.obletix.ciapp.common.views.DialogUIModel

/**
 * Navigation helpers the controllers share: a screen is pushed sideways, a flow slides up over
 * the current screen, a dialog fades in. [target] receives the pushed controller's result.
 */
fun Router.pushController(controller: Controller, target: Controller? = null) {
    target?.let { controller.targetController = it }
    pushController(RouterTransaction.with(controller)
        .pushChangeHandler(HorizontalChangeHandler())
        .popChangeHandler(HorizontalChangeHandler()))
}

/**
 * Shows [controller] in a flow's child router with [listener] as the receiver of its results;
 * [replace] swaps the current step instead of stacking on it, [fade] cross-fades the change.
 */
fun Router.pushTo(controller: Controller, listener: Controller, replace: Boolean = false, fade: Boolean = false) {
    if (resultInstead(controller, listener)) return
    controller.targetController = listener
    val transaction = RouterTransaction.with(controller)
    if (fade) transaction.pushChangeHandler(FadeChangeHandler()).popChangeHandler(FadeChangeHandler())
    if (replace) replaceTopController(transaction) else pushController(transaction)
}

@JvmName("pushControllerOn")
fun pushController(router: Router, controller: Controller, target: Controller? = null) =
    router.pushController(controller, target)

fun Router.startFlow(controller: Controller, target: Controller? = null) {
    if (resultInstead(controller, target)) return
    target?.let { controller.targetController = it }
    pushController(RouterTransaction.with(controller)
        .pushChangeHandler(VerticalChangeHandler())
        .popChangeHandler(VerticalChangeHandler()))
}

/**
 * A step that has its result already ([BindingListenerController.getResultValue] not null) is not
 * shown: [listener] gets that result instead.
 */
private fun Router.resultInstead(controller: Controller, listener: Controller?): Boolean {
    val activity = activity ?: return false
    val result = (controller as? BindingListenerController<*>)?.getResultValue(activity) ?: return false
    (listener as? ResultListener)?.onResult(result)
    return true
}

/** Shows [model] over this controller, which gets the chosen action's result. */
fun Controller.showDialog(model: DialogUIModel) {
    val dialog = DialogController(model)
    dialog.targetController = this
    router.pushController(RouterTransaction.with(dialog)
        .pushChangeHandler(FadeChangeHandler(false))
        .popChangeHandler(FadeChangeHandler()))
}

@JvmName("showDialogOver")
fun showDialog(controller: Controller, model: DialogUIModel) = controller.showDialog(model)

fun Controller.showErrorDialog(error: ErrorDialogUIModel) =
    showDialog(DialogUIModel(title = error.title, description = error.message))

/** An unexpected failure: a generic title over the error's own message. */
fun Controller.showError(error: Throwable) = showDialog(DialogUIModel(
    title = StringSource.Res(R.string.app_error_title),
    description = error.message?.let { StringSource.String(it) }
))

fun Controller.hideKeyboard() {
    val view = view ?: return
    (view.context.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager)
        .hideSoftInputFromWindow(view.windowToken, 0)
}
