/*
 * Receives a result; BindingListenerController's listener is typed as this.
 */
package app.ui.base

interface ResultListener {
    fun onResult(result: Any)
}
