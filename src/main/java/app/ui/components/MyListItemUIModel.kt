/*
 * Carries the display data for one list row: text, image and an optional progress bar, plus
 * edit-mode flags for the check state and drag handle, and an optional tap callback that receives
 * the row's id.
 */
package app.ui.components

import app.imageloader.ImageSource
import com.obletix.ciapp.common.StringSource
import com.obletix.ciapp.ui.atoms.ProgressBarUIModel

data class MyListItemUIModel(
    val id: String,
    val title: StringSource,
    val availabilityDescription: StringSource? = null,
    val description: StringSource,
    val expiration: StringSource,
    val isExpiringSoon: Boolean,
    val image: ImageSource,
    val progressBar: ProgressBarUIModel? = null,

    val isChecked: Boolean,
    val isEditing: Boolean,
    val showHandle: Boolean,
    val itemTapped: ((id: String) -> Unit)? = null
)
