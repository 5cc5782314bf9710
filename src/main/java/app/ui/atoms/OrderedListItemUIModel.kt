/*
 * Describes one numbered step: the number with its text and background colors, and the title with
 * its color, defaulting to resource colors.
 */
package app.ui.atoms

import com.obletix.ciapp.R
import com.obletix.ciapp.common.StringSource
import app.ui.text.Value

data class OrderedListItemUIModel(
    val stepNumber: StringSource,
    val stepNumberColor: Value = Value.ResValue(R.color.color494746),
    val stepNumberBackground: Value = Value.ResValue(R.color.colorF3F3F3),
    val title: StringSource,
    val titleColor: Value = Value.ResValue(R.color.color494746)
)
