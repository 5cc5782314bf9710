/*
 * Shows a modal dialog as a Conductor controller. The DialogUIModel travels in the args bundle,
 * and onCreateView builds the card in code. Every exit goes through finish, which pops this
 * controller and then reports a Result to the target controller if that controller is a
 * ResultListener.
 */
package com.obletix.ciapp.common.views

import android.graphics.Color
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import app.ui.base.ResultListener
import app.ui.text.bindText
import app.ui.text.dpToPx
import app.ui.text.setText
import com.bluelinelabs.conductor.Controller
import com.google.android.material.button.MaterialButton

/**
 * A dialog on the router's stack: a card with a title, a description and one button per action.
 * A button hands its action's [Result] to the target controller (a [ResultListener]) and closes
 * the dialog; back closes it with [Result.Dismiss].
 */
class DialogController(bundle: Bundle) : Controller(bundle) {

    /**
     * The model is put into the args bundle because Conductor recreates a controller from that
     * bundle alone.
     */
    constructor(model: DialogUIModel) : this(Bundle().apply { putParcelable(KEY_MODEL, model) })

    /**
     * The `!!` throws if the bundle lacks KEY_MODEL.
     */
    private val model: DialogUIModel = bundle.getParcelable(KEY_MODEL)!!

    sealed class Result : Parcelable {
        object Dismiss : Result()
        data class Custom(val id: String) : Result()

        /**
         * Dismiss is written as a null string and Custom as its id, and CREATOR reverses this:
         * reading null gives Dismiss.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeString((this as? Custom)?.id)

        override fun describeContents() = 0

        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<Result> {
                override fun createFromParcel(source: Parcel): Result = source.readString()?.let { Custom(it) } ?: Dismiss
                override fun newArray(size: Int): Array<Result?> = arrayOfNulls(size)
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedViewState: Bundle?): View {
        val context = container.context
        val card = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(Color.WHITE)
            val padding = dpToPx(24)
            setPadding(padding, padding, padding, padding)
        }
        card.addView(TextView(context).apply { textSize = 20f; setTextColor(Color.BLACK); bindText(model.title) })
        card.addView(TextView(context).apply { setTextColor(Color.DKGRAY); bindText(model.description) })
        model.actions.forEach { action ->
            card.addView(MaterialButton(context).apply {
                setText(action.title)
                // Only WARNING actions get the red background; other styles keep the button's
                // default.
                if (action.style == DialogUIModel.ActionStyle.WARNING) setBackgroundColor(Color.rgb(0xB0, 0x00, 0x20))
                setOnClickListener { finish(action.result) }
            })
        }
        return FrameLayout(context).apply {
            setBackgroundColor(Color.argb(0x99, 0, 0, 0))
            // A clickable backdrop consumes touches, so taps outside the card do not reach the
            // views under the dialog.
            isClickable = true
            addView(card, FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER
            ).apply { marginStart = dpToPx(32); marginEnd = dpToPx(32) })
        }
    }

    /**
     * Returning true tells the router that back was handled here, so it pops nothing itself.
     */
    override fun handleBack(): Boolean {
        finish(Result.Dismiss)
        return true
    }

    private fun finish(result: Result) {
        // The dialog is popped first and then the target is notified; when there is no target, or
        // it is not a ResultListener, no result is sent.
        router.popController(this)
        (targetController as? ResultListener)?.onResult(result)
    }

    private companion object {
        const val KEY_MODEL = "DialogController_model"
    }
}
