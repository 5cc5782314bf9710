/*
 * Stand-in for the feedback-survey SDK's address builder, which no registry serves: the survey's
 * page for a hash, with the request's data as query parameters.
 */
package com.network.http.query

import android.net.Uri
import org.json.JSONObject

object SurveyUrls {
    private const val SURVEY_HOST = "survey.invalid"

    fun build(surveyHash: String?, data: JSONObject?): String {
        val builder = Uri.Builder().scheme("https").authority(SURVEY_HOST).appendPath("r").appendPath(surveyHash ?: "")
        data?.keys()?.forEach { key -> builder.appendQueryParameter(key, data.opt(key)?.toString()) }
        return builder.build().toString()
    }
}
