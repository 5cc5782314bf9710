/*
 * A ViewPager that shows one survey question per page and advances only when the current question
 * is answered. startSurvey stores surveyData and installs an Adapter. Each page's
 * SurveyQuestionView pushes its answer into the adapter's shared answerSubject. The returned
 * Single collects those answers and moves to the next page after each one.
 * addOnQuestionChangedObservable reads the lateinit surveyData, so it must be called after
 * startSurvey. Page motion comes from DelayedPageTransformer and a fixed-duration scroller
 * installed by reflection during construction.
 */
package com.velnemex.sdk.features.survey.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.Interpolator
import android.widget.Scroller
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.velnemex.sdk.R
import com.velnemex.sdk.core.view.pagetransformer.BaseTransformer
import com.jakewharton.rxbinding2.view.RxView
import com.velnemex.sdk.features.survey.model.SurveyData
import com.velnemex.sdk.features.survey.model.SurveyResult
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.internal.functions.Functions
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import androidx.interpolator.view.animation.FastOutSlowInInterpolator

class SurveyView(context: Context, attrs: AttributeSet?) : ViewPager(context, attrs) {
    lateinit var surveyData: SurveyData
    /**
     * As a BehaviorSubject it replays the latest question to each new subscriber.
     */
    val onQuestionChanged: BehaviorSubject<SurveyData.Question> = BehaviorSubject.create()

    var minimumPaddingTop: Int = 0

    /**
     * Emits the first question right away, if there is one, and then emits the question for every
     * page selected later. Each call registers one more page listener.
     */
    fun addOnQuestionChangedObservable(): BehaviorSubject<SurveyData.Question> {
        if (surveyData.questions.isNotEmpty())
            onQuestionChanged.onNext(surveyData.questions[0])

        // Delegating to SimpleOnPageChangeListener means only onPageSelected has to be written
        // here.
        addOnPageChangeListener(object : OnPageChangeListener by SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                onQuestionChanged.onNext(surveyData.questions[position])
            }
        })
        return onQuestionChanged
    }

    init {
        setPageTransformer(false, DelayedPageTransformer())

        // Swap ViewPager's private scroller to control the page scroll duration
        val scrollerField = ViewPager::class.java.getDeclaredField("mScroller")
        scrollerField.isAccessible = true
        // Every page scroll then lasts 600 ms with FastOutSlowInInterpolator, whatever duration
        // ViewPager asks for.
        scrollerField.set(this, CustomDurationScroller(context, FastOutSlowInInterpolator(), 600))
    }

    // Swiping is disabled: pages only change when a question is answered
    override fun onTouchEvent(event: MotionEvent): Boolean {
        return false
    }

    /**
     * Returning false here stops the pager from taking drags away from child views, and
     * onTouchEvent ignores any that still reach it.
     */
    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        return false
    }

    /**
     * Each answer moves currentItem forward by one. take(count) completes after one answer per
     * question, and toList keeps them in the order given. With 3 questions, the third answer
     * completes the Single with 3 answers. With no questions, it completes at once with an empty
     * list.
     */
    fun startSurvey(survey: SurveyData): Single<SurveyResult> {
        this.surveyData = survey
        // minimumPaddingTop is copied now, so changing it later does not affect this adapter.
        val adapter = Adapter(context, survey.questions, minimumPaddingTop)
        this.adapter = adapter

        return adapter
            .answerSubject
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext { setCurrentItem(currentItem + 1, true) }
            .take(adapter.count.toLong())
            .toList()
            .map { answers -> SurveyResult(survey.id, answers) }
    }

    class DelayedPageTransformer : BaseTransformer() {

        /**
         * position is the page's offset from the centred page. For position 0.5, translationX is
         * 0.5 × width. For -0.5, it is -0.5 × width × 0.05, which is -0.025 × width, so the
         * leaving page barely moves.
         */
        override fun onTransform(view: View, position: Float) {
            view.pivotX = view.width * HALF_FACTOR
            view.pivotY = view.height * HALF_FACTOR

            var translationX = when {
                position > 0 -> view.width * position
                else -> position * view.width * PREVIOUS_TRANSLATION_FACTOR
            }

            view.translationX = translationX
        }

        companion object {
            const val HALF_FACTOR: Float = 0.5f
            const val PREVIOUS_TRANSLATION_FACTOR: Float = 0.05f
        }
    }

    /**
     * Builds one page per question. Every page feeds the same answerSubject, so answers reach
     * SurveyView in the order they are given.
     */
    class Adapter(
        private val context: Context,
        private val questions: List<SurveyData.Question>,
        private val minimumPaddingTop: Int
    ) : PagerAdapter() {

        /**
         * Bottom padding is added only when a next button is shown, so the content can scroll
         * clear of it.
         */
        private fun configureCenteringScrollView(
            centeringScrollView: CenteringScrollView,
            minimumPaddingTop: Int,
            hasFloatingButton: Boolean
        ) {
            centeringScrollView.minPaddingTop = minimumPaddingTop
            if (hasFloatingButton) {
                centeringScrollView.setPadding(
                    centeringScrollView.paddingLeft,
                    centeringScrollView.paddingTop,
                    centeringScrollView.paddingRight,
                    centeringScrollView.context.resources.getDimensionPixelSize(R.dimen.shm_survey_padding_bottom_for_next_button)
                )
            }
        }

        val answerSubject: PublishSubject<SurveyResult.Answer> = PublishSubject.create()

        override fun isViewFromObject(view: View, `object`: Any): Boolean {
            // Each page object is the inflated view itself, as returned by instantiateItem.
            return view === `object`
        }

        override fun getCount(): Int {
            return questions.size
        }

        override fun destroyItem(collection: ViewGroup, position: Int, view: Any) {
            collection.removeView(view as View?)
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val layoutResId = R.layout.item_survey_question
            val view = LayoutInflater.from(context).inflate(layoutResId, container, false)
            val data = questions[position]
            // Auto-validated questions have no next button, so they get no extra bottom padding.
            configureCenteringScrollView(view.findViewById(R.id.surveyQuestionItemCenteringView), minimumPaddingTop, !data.isAutoValidated())
            if (data.isAutoValidated())
                view.findViewById<FloatingActionButton>(R.id.surveyQuestionNextButton).hide()
            else
                view.findViewById<FloatingActionButton>(R.id.surveyQuestionNextButton).show()

            if (data.isAutoValidated()) {
                view.findViewById<SurveyQuestionView>(R.id.surveyQuestionView).configure(
                    data,
                    position + 1,
                    questions.size
                )
            }
            else {
                // The click stream is reduced to a completion on the first click only. This is
                // what the question view receives as its next signal.
                val nextButtonClicked =
                    RxView.clicks(view.findViewById<FloatingActionButton>(R.id.surveyQuestionNextButton))
                        .hide()
                        .take(1)
                        .ignoreElements()
                view.findViewById<SurveyQuestionView>(R.id.surveyQuestionView).configure(
                    data,
                    position + 1,
                    questions.size,
                    nextButtonClicked
                )

                // The question view decides when the next button is enabled, for example once an
                // answer is valid.
                view.findViewById<SurveyQuestionView>(R.id.surveyQuestionView).enableNextButtonObs.observeOn(
                    AndroidSchedulers.mainThread())
                    .subscribe(
                        { enable -> view.findViewById<FloatingActionButton>(R.id.surveyQuestionNextButton).isEnabled = enable },
                        Throwable::printStackTrace
                    )
            }

            // Forwards this page's single answer to answerSubject, which drives page advance and
            // collection in startSurvey.
            view.findViewById<SurveyQuestionView>(R.id.surveyQuestionView)
                .observeAnswer()
                .doOnSuccess { answer: SurveyResult.Answer -> answerSubject.onNext(answer) }
                .subscribe(Functions.emptyConsumer(), Functions.ERROR_CONSUMER)
            container.addView(view)
            return view
        }
    }

    /**
     * Ignores the duration argument of startScroll and always uses scrollDuration.
     */
    class CustomDurationScroller(context: Context, interpolator: Interpolator, private val scrollDuration: Int) : Scroller(context, interpolator) {
        override fun startScroll(startX: Int, startY: Int, dx: Int, dy: Int, duration: Int) {
            super.startScroll(startX, startY, dx, dy, scrollDuration)
        }
    }
}
