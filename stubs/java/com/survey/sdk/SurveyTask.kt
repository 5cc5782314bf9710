/*
 * Stand-in for the feedback-survey SDK's task, which no registry serves: it opens the survey's
 * address in the device's browser from the request's activity.
 */
package com.survey.sdk

import android.content.Intent
import android.net.Uri

class SurveyTask(private val request: SurveyRequest) {
    fun execute(url: String) {
        request.activity?.startActivityForResult(Intent(Intent.ACTION_VIEW, Uri.parse(url)), request.requestCode)
    }
}
