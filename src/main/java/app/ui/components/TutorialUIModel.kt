/*
 * Holds a tutorial's title, items and button texts, with both texts defaulting to string
 * resources. The secondary text may be null, and the dot fractions have fixed defaults.
 */
package app.ui.components

import com.obletix.ciapp.R
import com.obletix.ciapp.common.StringSource

data class TutorialUIModel(
    val title: StringSource,
    val itemContainer: ListItemContainerUIModel,
    val primaryButtonText: StringSource = StringSource.Res(R.string.tutorialView_gotIt_text),
    val secondaryButtonText: StringSource? = StringSource.Res(R.string.tutorialView_learnMore_text),
    val dotsXFraction: Float = 0.184f,
    val dotsYFraction: Float = 0.065f
)
