/*
 * Rating input: the next button enables when the rating exceeds zero, and configure builds a
 * Single that waits for the next-click completable, then reads the current rating through
 * fromCallable.
 */
package com.velnemex.sdk.features.survey.view

import android.content.Context
import io.reactivex.Completable
import io.reactivex.Single
import java.util.concurrent.Callable

class SurveyRatingView(context: Context) : RatingBarView(context) {

    //region vars
    var observeChoice: Single<Int>? = null
    val enableNextButtonObs = ratingObservable.map{
        it > 0
    }
    //endregion

    //region public api
    fun configure(
        nextClickedCompletable: Completable
    ) {
        observeChoice = nextClickedCompletable.andThen(Single.fromCallable(Callable { ratingObservable.value }))
    }
    //endregion
}
