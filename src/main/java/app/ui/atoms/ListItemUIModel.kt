/*
 * Data for one icon-and-label row: a null image hides the icon, and a null tint leaves it
 * unfiltered.
 */
package app.ui.atoms

import app.imageloader.ImageSource
import app.ui.text.Value
import com.obletix.ciapp.R
import com.obletix.ciapp.common.StringSource

data class ListItemUIModel(
        val title: StringSource,
        val titleColor: Value = Value.ResValue(R.color.color494746),
        val image: ImageSource?,
        val imageTintColor: Value? = null
)
