/*
 * Builds a fixed bottom sheet with an image, a title, two numbered steps and one button, and
 * relays its settings and close taps. The view reads content and calls onSettingsTapped or
 * onCloseTapped. Those calls reach subscribers of settingsTaps and closeTaps through private
 * subjects.
 */
package app.permission.disabled

import android.graphics.Typeface
import android.text.style.StyleSpan
import app.dashboard.events.AppNavigator
import app.imageloader.ImageSource
import app.ui.atoms.BottomSheetUIModel
import app.ui.atoms.OrderedListItemUIModel
import app.ui.components.OrderedListItemContainerUIModel
import com.obletix.ciapp.R
import com.obletix.ciapp.common.StringSource
import com.obletix.ciapp.common.presenters.BasePresenter
import com.obletix.ciapp.ui.helpers.spannable.AttributedString
import io.reactivex.rxjava3.core.BackpressureStrategy
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.subjects.PublishSubject

/**
 * Serves as its own view, actions and state, so actions and state both return this instance.
 */
class SystemLevelDisabledPresenter :
    SystemLevelDisabledView,
    SystemLevelDisabledActions,
    SystemLevelDisabledState,
    BasePresenter() {

    override val content: Flowable<BottomSheetUIModel>
    override val settingsTaps: Flowable<Unit>
    override val closeTaps: Flowable<Unit>
    override val actions = this
    override val state = this
    override val navigator: AppNavigator = AppNavigator.NoScreen

    /**
     * Must stay above init. Kotlin runs initializers in source order, and toFlowable would
     * otherwise see a null subject.
     */
    private val closeSubject = PublishSubject.create<Unit>()
    private val settingsSubject = PublishSubject.create<Unit>()

    init {
        // Emits this single model to every subscriber, then completes. The two steps are labelled
        // from index + 1, giving 1 and 2.
        content = Flowable.just(
            BottomSheetUIModel(
                titleImage = ImageSource.DrawableSource(R.drawable.ic_permission_disabled),
                title = StringSource.Res(R.string.locationSystemLevelDisabledScreen_title),
                orderedListItemContainer = OrderedListItemContainerUIModel(
                    listOf(
                        AttributedString().apply {
                            // Lead-in text, one space, then the key term, which alone carries the
                            // bold span.
                            append(StringSource.Res(R.string.locationSystemLevelDisabledScreen_step1Tap_text))
                            append(StringSource.String(" "))
                            append(
                                StringSource.Res(R.string.locationSystemLevelDisabledScreen_step1Location_text),
                                StyleSpan(Typeface.BOLD)
                            )
                        },
                        AttributedString().apply {
                            append(StringSource.Res(R.string.locationSystemLevelDisabledScreen_step2TurnOn_text))
                            append(StringSource.String(" "))
                            append(
                                StringSource.Res(R.string.locationSystemLevelDisabledScreen_step2UseLocation_text),
                                StyleSpan(Typeface.BOLD)
                            )
                        }
                    ).mapIndexed { index, step ->
                        OrderedListItemUIModel(
                            stepNumber = StringSource.String((index + 1).toString()),
                            title = StringSource.AttributedString(step)
                        )
                    }
                ),
                primaryButtonTitle = StringSource.Res(R.string.locationSystemLevelDisabledScreen_button_text)
            )
        )
        // With a PublishSubject, taps made before the view subscribes are lost. DROP also discards
        // any tap the downstream has not requested.
        settingsTaps = settingsSubject.toFlowable(BackpressureStrategy.DROP)
        closeTaps = closeSubject.toFlowable(BackpressureStrategy.DROP)
    }

    /**
     * Each call emits one Unit, so repeated taps each produce a separate event.
     */
    override fun onSettingsTapped() {
        settingsSubject.onNext(Unit)
    }

    override fun onCloseTapped() {
        closeSubject.onNext(Unit)
    }
}
