/*
 * Shows a survey full screen and returns the user's answer as the activity result. Callers build
 * the launch intent with newIntent, passing SurveyData and an optional Config that holds an
 * abandon message resource and tracking parameters. onCreateSafe waits for the instructions text
 * to be laid out, pads the SurveyView below it and then starts the survey. The first result
 * finishes the activity with RESULT_OK, and each question shown is logged as a page. The back
 * button and the cross both open the base class's abandon step, whose action logs SURVEY_ABORTED
 * with the current question's type.
 */
package com.velnemex.sdk.features.survey.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.StringRes
import androidx.constraintlayout.widget.ConstraintLayout
import com.velnemex.sdk.R
import com.velnemex.sdk.VelnemexSdk
import com.velnemex.sdk.core.Action
import com.velnemex.sdk.core.model.tracking.ShmAnalyticEvent
import com.velnemex.sdk.core.model.tracking.ShmAnalyticPage
import com.velnemex.sdk.extensions.setOnClickListenerWithThrottle
import com.velnemex.sdk.features.BaseActivity
import com.velnemex.sdk.features.survey.model.SurveyData
import com.velnemex.sdk.features.survey.model.SurveyResult
import android.view.View
import android.widget.TextView
import com.velnemex.sdk.features.survey.view.SurveyView

class SurveyActivity : BaseActivity() {
    private val surveyView by lazy { findViewById<SurveyView>(R.id.surveyView) }
    private val surveyInstructionsTextView by lazy { findViewById<TextView>(R.id.surveyInstructionsTextView) }
    private val surveyCancelCross by lazy { findViewById<View>(R.id.surveyCancelCross) }

    override fun getPageName(): ShmAnalyticPage? = null
    /**
     * Config tracking info becomes the parameters for every page log and abort event; it falls
     * back to an empty map when there is no config or no info.
     */
    override fun getPageParameters(): Map<String, String> = intent.getParcelableExtra<SurveyActivity.Config>(CONFIG_KEY)?.trackingInfo ?: mapOf()

    companion object {
        const val SURVEY_KEY = "SURVEY_KEY"
        const val CONFIG_KEY = "CONFIG_KEY"
        // Key added to the abort event's parameters, not an intent extra.
        const val QUESTION_TYPE_KEY = "QUESTION_TYPE_KEY"

        // Result extra that carries the SurveyResult back to the caller.
        const val RESULT_DATA_ANSWER = "RESULT_DATA_ANSWER"

        /**
         * Creates a new SurveyActivity intent
         * @param surveyData: The Survey to display
         * @param config: The abandon message and tracking info to use
         */
        @JvmStatic
        fun newIntent(activity: Activity, surveyData: SurveyData, config: Config? = null): Intent {
            val intent = Intent(activity, SurveyActivity::class.java)
            intent.putExtra(SURVEY_KEY, surveyData)
            intent.putExtra(CONFIG_KEY, config)
            return intent
        }
    }

    /**
     * Stays null unless the config supplies a message, in which case the base class's default
     * abandon step is not used.
     */
    private var abandonMessage: Int? = null

    data class Config(@StringRes val abandonMessage: Int? = null, val trackingInfo: Map<String, String>? = null): Parcelable {
        override fun describeContents() = 0

        /**
         * Each nullable field is written as a flag int, 1 or 0, then its value; the map writes its
         * size and then key/value pairs in iteration order. createFromParcel must read back in
         * exactly this sequence.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.apply {
                if (abandonMessage != null) {
                    writeInt(1)
                    writeInt(abandonMessage)
                } else writeInt(0)

                if (trackingInfo != null) {
                    writeInt(1)
                    writeInt(trackingInfo.size)
                    trackingInfo.forEach {
                        writeString(it.key)
                        writeString(it.value)
                    }
                } else writeInt(0)
            }
        }

        companion object CREATOR : Parcelable.Creator<Config> {
            override fun createFromParcel(parcel: Parcel): Config {
                return Config(
                    if (parcel.readInt() != 0) parcel.readInt() else null,
                    if (parcel.readInt() != 0) parcel.readInt().let { size ->
                        LinkedHashMap<String, String>(size).apply {
                            repeat(size) {
                                this[parcel.readString()] = parcel.readString()
                            }
                        }
                    } else null
                )
            }

            override fun newArray(size: Int): Array<Config?> {
                return arrayOfNulls(size)
            }
        }
    }

    override fun onCreateSafe(savedInstanceState: Bundle?) {
        super.onCreateSafe(savedInstanceState)

        // The layout must be set before the lazy view properties are first read, since
        // findViewById runs on first access.
        setContentView(R.layout.activity_survey)

        intent.getParcelableExtra<Config>(CONFIG_KEY)?.let {
            if (it.abandonMessage != null) {
                abandonMessage = it.abandonMessage
            }
        }

        surveyInstructionsTextView.text = intent.getParcelableExtra<SurveyData>(SURVEY_KEY).title

        // Posting defers this until after layout, so the instructions view's height is measured
        // rather than zero.
        surveyInstructionsTextView.post {
            //Set padding on top of the SurveyView, to be under survey instructions
            val topPadding = surveyInstructionsTextView.height + (surveyInstructionsTextView.layoutParams as ConstraintLayout.LayoutParams).topMargin + resources.getDimensionPixelOffset(R.dimen.shm_survey_instructions_bottom_spacing)
            surveyView.minimumPaddingTop = topPadding

            // The survey starts only after padding is set, and its first result ends the activity
            // with the answer under RESULT_DATA_ANSWER.
            val observable = surveyView.startSurvey(intent.getParcelableExtra<SurveyData>(SURVEY_KEY)).subscribe { it: SurveyResult ->
                val resultData = Intent()
                resultData.putExtra(RESULT_DATA_ANSWER, it)
                setResult(Activity.RESULT_OK, resultData)
                finish()
            }

            val observation = surveyView.addOnQuestionChangedObservable().subscribe { currentQuestionVisible ->
                logPage(currentQuestionVisible, pageParameters)
            }

            // Both subscriptions are held in the base class's composite disposable.
            mCompositeDisposable.addAll(observable, observation)
        }

        surveyCancelCross.setOnClickListenerWithThrottle {
            showSurveyAbandonStep()
        }
    }

    /**
     * super is not called, so back never closes the screen directly; it always shows the abandon
     * step.
     */
    override fun onBackPressed() {
        showSurveyAbandonStep()
    }

    private fun logPage(currentQuestionVisible: SurveyData.Question, pageParameters: Map<String, String>) {
        (VelnemexSdk.getInstance() as VelnemexSdk).onLogPage(currentQuestionVisible.analyticPage, pageParameters)
    }

    private fun logAbortedEvent(questionTypeLabel: String) {
        // toMutableMap returns a LinkedHashMap, which is a HashMap, so the cast succeeds; the copy
        // leaves the page parameters unchanged.
        val parameters = pageParameters.toMutableMap() as HashMap
        parameters[QUESTION_TYPE_KEY] = questionTypeLabel
        (VelnemexSdk.getInstance() as VelnemexSdk).onLogEvent(ShmAnalyticEvent.SURVEY_ABORTED, parameters)
    }

    private fun showSurveyAbandonStep() {
        // The action runs when the base class calls it, reads the question visible at that moment,
        // and logs nothing if no question is visible.
        val abandonEvent = object : Action {
            override fun execute() {
                val question = surveyView.onQuestionChanged.value
                question?.let {
                    logAbortedEvent(it.typeForEventTracking)
                }
            }
        }

        // The configured message is used if present; otherwise the base class's overload without a
        // message is used.
        abandonMessage?.let {
            super.showAbandonStep(it, abandonEvent)
        } ?: super.showAbandonStep(abandonEvent)
    }
}
