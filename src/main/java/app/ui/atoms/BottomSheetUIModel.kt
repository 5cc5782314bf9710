/*
 * Holds a bottom sheet's content as optional fields that default to null, so callers set only the
 * image, texts, ordered list and up to three button titles they need.
 */
package app.ui.atoms

import app.imageloader.ImageSource
import app.ui.components.OrderedListItemContainerUIModel
import com.obletix.ciapp.common.StringSource

data class BottomSheetUIModel(
        val titleImage: ImageSource? = null,
        val title: StringSource? = null,
        val subtitle: StringSource? = null,
        val orderedListItemContainer: OrderedListItemContainerUIModel? = null,
        val primaryButtonTitle: StringSource? = null,
        val secondaryButtonTitle: StringSource? = null,
        val tertiaryButtonTitle: StringSource? = null
)
