package com.velnemex.sdk.extensions

import com.velnemex.sdk.core.model.submission.Coupon

/** Ids of the questions of this survey already answered in the session's coupons. */
fun getAnsweredQuestionsIdForSession(coupons: List<Coupon>, surveyId: Int): List<Long> =
        coupons.mapNotNull { it.surveyResult }
                .filter { it.surveyId == surveyId.toLong() }
                .flatMap { result -> result.answers.map { it.questionId } }
