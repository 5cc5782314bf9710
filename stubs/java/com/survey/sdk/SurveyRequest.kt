/*
 * Stand-in for the feedback-survey SDK's request, which no registry serves: the activity that
 * shows the survey, the request code for its result, the survey's hash and the data sent with it.
 */
package com.survey.sdk

import android.app.Activity
import org.json.JSONObject

class SurveyRequest {
    var activity: Activity? = null
    var requestCode: Int = -1
    var data: JSONObject? = null
    var surveyHash: String? = null
}
