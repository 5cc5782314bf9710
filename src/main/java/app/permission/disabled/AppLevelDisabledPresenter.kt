/*
 * Builds a fixed bottom sheet (image, title, three numbered steps, one button) and relays its two
 * button taps. The view reads content once, then calls onSettingsTapped or onCloseTapped. Those
 * calls reach subscribers of settingsTaps and closeTaps through private subjects.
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
 * One instance plays view, actions and state, so the command sink and the stream source are the
 * same object.
 */
class AppLevelDisabledPresenter :
    AppLevelDisabledView,
    AppLevelDisabledActions,
    AppLevelDisabledState,
    BasePresenter() {

    override val content: Flowable<BottomSheetUIModel>
    override val settingsTaps: Flowable<Unit>
    override val closeTaps: Flowable<Unit>
    /**
     * Returns this, as does state, so both reach this presenter.
     */
    override val actions = this
    override val state = this
    override val navigator: AppNavigator = AppNavigator.NoScreen

    /**
     * Must stay above init. Kotlin runs initializers and init blocks in source order, so moving
     * these below it would hand toFlowable a null subject.
     */
    private val closeSubject = PublishSubject.create<Unit>()
    private val settingsSubject = PublishSubject.create<Unit>()

    init {
        // Flowable.just gives this one model to each subscriber and then completes. mapIndexed
        // below labels the steps from index + 1, so indexes 0, 1 and 2 show as 1, 2 and 3.
        content = Flowable.just(
            BottomSheetUIModel(
                titleImage = ImageSource.DrawableSource(R.drawable.ic_permission_disabled),
                title = StringSource.Res(R.string.locationAppLevelDisabledScreen_title),
                orderedListItemContainer = OrderedListItemContainerUIModel(
                    listOf(
                        AttributedString().apply {
                            // Each step reads lead-in text, one space, then the key term, and only
                            // that term carries the bold StyleSpan.
                            append(StringSource.Res(R.string.locationAppLevelDisabledScreen_step1Tap_text))
                            append(StringSource.String(" "))
                            append(
                                StringSource.Res(R.string.locationAppLevelDisabledScreen_step1Permissions_text),
                                StyleSpan(Typeface.BOLD)
                            )
                        },
                        AttributedString().apply {
                            append(StringSource.Res(R.string.locationAppLevelDisabledScreen_step2Tap_text))
                            append(StringSource.String(" "))
                            append(
                                StringSource.Res(R.string.locationAppLevelDisabledScreen_step2Location_text),
                                StyleSpan(Typeface.BOLD)
                            )
                        },
                        AttributedString().apply {
                            append(StringSource.Res(R.string.locationAppLevelDisabledScreen_step3Choose_text))
                            append(StringSource.String(" "))
                            append(
                                StringSource.Res(R.string.locationAppLevelDisabledScreen_step3Allow_text),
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
                primaryButtonTitle = StringSource.Res(R.string.locationAppLevelDisabledScreen_button_text)
            )
        )
        // A PublishSubject reaches only current subscribers, so taps made before the view
        // subscribes are lost. DROP also discards taps the downstream has not requested.
        settingsTaps = settingsSubject.toFlowable(BackpressureStrategy.DROP)
        closeTaps = closeSubject.toFlowable(BackpressureStrategy.DROP)
    }

    /**
     * Every call emits one Unit with no debouncing, so a double tap yields two settings events.
     */
    override fun onSettingsTapped() {
        settingsSubject.onNext(Unit)
    }

    override fun onCloseTapped() {
        closeSubject.onNext(Unit)
    }
}
