package app.ui.components

import com.obletix.ciapp.R
import com.obletix.ciapp.common.StringSource

data class TutorialUIModel(
    val title: StringSource,
    val containerUIModel: ListItemContainerModel,
    val primaryButtonTitle: StringSource = StringSource.Res(R.string.tutorialView_gotIt_text),
    val secondaryButtonTitle: StringSource? = StringSource.Res(R.string.tutorialView_learnMore_text),
    val dotPatternXOffset: Float = 0.184f,
    val dotPatternYOffset: Float = 0.065f
)
