/*
 * Combines BindingController with ResultListener: onResult ignores results by default,
 * getResultValue returns null unless overridden, and listener is the target controller when it
 * implements ResultListener, otherwise null.
 */
package app.ui.base

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.viewbinding.ViewBinding

abstract class BindingListenerController<B: ViewBinding>(
    bundle: Bundle? = null,
    inflateFunc: (LayoutInflater, ViewGroup?, Boolean) -> B) : BindingController<B>(bundle, inflateFunc), ResultListener {

    override fun onResult(result: Any) {
    }

    open fun getResultValue(activity: Activity): Any? = null

    val listener: ResultListener?
        get() = targetController as? ResultListener
}
