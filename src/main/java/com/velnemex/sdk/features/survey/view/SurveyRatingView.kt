package com.velnemex.sdk.features.survey.view

import android.content.Context
import y.b.a
import y.b.w_2
import java.util.concurrent.Callable

class SurveyRatingView(context: Context) : RatingBarView(context) {

    //region vars
    var observeChoice: w_2<Int>? = null
    /**
     * Emits true only for ratings above zero, so a rating of 0 maps to false.
     */
    val enableNextButtonObs = ratingObservable.c{
        it > 0
    }
    //endregion

    //region public api
    fun configure(
        nextClickedCompletable: a
    ) {
        observeChoice = nextClickedCompletable.a(w_2.a(Callable { ratingObservable.a() }))
    }
    //endregion
}
