/*
 * Shows a modal dialog that lists the extra steps an offer needs and returns the user's choice
 * through an RxJava Single. newInstance refuses an empty list; otherwise it builds the fragment
 * with the title and steps stored in its arguments bundle. The caller then subscribes to
 * showAlertForResult, which stores the emitter and shows the dialog, so the emitter exists before
 * the view is built. onViewCreated reads the arguments back, wires the buttons and adds one text
 * row per step. Submitting emits the step list, and both cancel controls signal
 * ShmUserCancelledException.
 */
package com.velnemex.sdk.features.scanner

import android.os.Bundle
import android.os.Parcelable
import android.util.Pair
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.velnemex.sdk.R
import com.velnemex.sdk.core.model.sharedentities.ShmUserCancelledException
import com.velnemex.sdk.core.model.sharedentities.offer.ShmAdditionalStep
import com.velnemex.sdk.features.commons.span.BoldSpan
import com.velnemex.sdk.features.commons.views.VelnemexButton
import com.velnemex.sdk.helpers.StringHelper
import io.reactivex.Single
import io.reactivex.SingleEmitter

class AdditionalStepsAlert : DialogFragment() {


    companion object {
        internal const val ARGS_OFFER_TITLE_KEY = "offer_title"
        internal const val ARGS_ADDITIONAL_STEPS_KEY = "additional_steps"

        fun newInstance(offerTitle: String, additionalSteps: List<ShmAdditionalStep>): Single<AdditionalStepsAlert> {
            // The empty check runs when newInstance is called, but Single.defer builds a new
            // fragment only on each subscription.
            return if (additionalSteps.isEmpty()) Single.error(IllegalArgumentException("There must be at least one additional steps")) else Single.defer {
                val additionalStepsAlert = AdditionalStepsAlert()
                val args = Bundle()
                // The steps go into the bundle as Parcelables, so the dialog's arguments hold its
                // own copy of the list.
                args.putParcelableArrayList(ARGS_ADDITIONAL_STEPS_KEY, ArrayList<Parcelable>(additionalSteps))
                args.putString(ARGS_OFFER_TITLE_KEY, offerTitle)
                additionalStepsAlert.arguments = args
                Single.just(additionalStepsAlert)
            }
        }
    }

    /**
     * Set only in showAlertForResult. Every handler checks isInitialized before using it, because
     * a recreated dialog never receives an emitter.
     */
    private lateinit var mSubscriber: SingleEmitter<List<ShmAdditionalStep>>

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val window = dialog?.window
        window?.let {
            it.requestFeature(Window.FEATURE_NO_TITLE)
            it.setBackgroundDrawableResource(R.drawable.shm_alert_background)
            it.attributes.windowAnimations = R.style.ShmDialogAnimation
            // Back presses and outside touches can't dismiss the dialog, so it closes only through
            // the handlers below, each of which ends the Single, or by itself when recreated without
            // an emitter (onViewCreated). This is set only when the dialog has a window.
            isCancelable = false
        }

        return inflater.inflate(R.layout.shm_alert_additional_steps, container, true)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Recreated after a configuration change, it has no emitter: no caller waits for its
        // answer any more, so it closes.
        if (!::mSubscriber.isInitialized) {
            dismiss()
            return
        }
        val context = view.context
        // Missing arguments fall back to an empty title and an empty list; with an empty list the
        // loop below adds no rows.
        val offerTitle: String = arguments?.getString(ARGS_OFFER_TITLE_KEY) ?: ""
        val additionalSteps = arguments?.getParcelableArrayList<ShmAdditionalStep>(ARGS_ADDITIONAL_STEPS_KEY)
                ?: arrayListOf()
        val layout = view.findViewById<LinearLayout>(R.id.alert_additional_steps_linear_layout)
        val title = view.findViewById<TextView>(R.id.alert_additional_steps_title_textview)
        val titleLabel = getString(R.string.shm_submission_scan_alert_additional_proof_title_label, offerTitle)
        // Makes only the offer title bold inside the formatted label.
        title.text = StringHelper.applySpannableOnSubstring(titleLabel, offerTitle, BoldSpan())

        view.findViewById<VelnemexButton>(R.id.alert_additional_steps_submit_button).let { button ->
            button.setText(R.string.shm_submission_scan_alert_additional_proof_add_pictures_button)
            button.setOnClickListener {
                // Submit emits the same list the dialog was built with, then closes the dialog.
                if (::mSubscriber.isInitialized) mSubscriber.onSuccess(additionalSteps)
                dismiss()
            }
        }

        view.findViewById<VelnemexButton>(R.id.alert_additional_steps_cancel_button).let { button ->
            button.setText(R.string.shm_submission_scan_alert_additional_proof_cancel_button)
            button.setOnClickListener {
                // The cancel button and the close image act the same way: both report a user
                // cancellation as an error.
                if (::mSubscriber.isInitialized) mSubscriber.onError(ShmUserCancelledException())
                dismiss()
            }
        }

        view.findViewById<ImageView>(R.id.alert_additional_steps_cancel_image_view)
                .setOnClickListener {
                    if (::mSubscriber.isInitialized) mSubscriber.onError(ShmUserCancelledException())
                    dismiss()
                }


        // Numbers appear only when there is more than one step. With three steps the rows read "1.
        // ", "2. ", "3. " followed by each title. A single step shows only its title.
        for (i in additionalSteps.indices) {
            val textView = AppCompatTextView(context)
            val layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
            layoutParams.setMargins(0, resources.getDimensionPixelOffset(R.dimen.shm_spacing_normal), 0, 0)
            textView.layoutParams = layoutParams
            val textContent = mutableListOf<Pair<String, Int>>()
            if (additionalSteps.size > 1) {
                val string = String.format("%d. ", i + 1)
                // Number and title are separate colored segments that getMulticolorTextview joins
                // into one text.
                val color = resources.getColor(R.color.shm_additional_steps_alert_step_number_color)
                textContent.add(Pair(string, color))
            }

            val content = additionalSteps[i].getTitle()
            textContent.add(Pair(content, resources.getColor(R.color.shm_additional_steps_alert_step_content_color)))
            textView.text = StringHelper.getMulticolorTextview(textContent)

            // Each row is inserted just before the layout's last two children, so those two stay
            // at the end. Later steps land after earlier ones, which keeps the list order.
            layout.addView(textView, layout.childCount - 2)
        }
    }

    /**
     * Nothing happens until subscription. Single.create then keeps the emitter and shows the
     * dialog with the tag "dialog".
     */
    fun showAlertForResult(manager: FragmentManager): Single<List<ShmAdditionalStep>> {
        return Single.create { emitter ->
            this.mSubscriber = emitter
            show(manager, "dialog")
        }
    }
}
