/*
 * Chooses a subtitle as a text label, a caller-supplied view, or none.
 */
package app.ui.components

import android.view.View
import com.obletix.ciapp.common.StringSource

sealed class SubtitleType {
    data class LabelSubtitle(val subtitle: StringSource) : SubtitleType()
    data class CustomViewSubtitle(val customView: View) : SubtitleType()
    object EmptySubtitle : SubtitleType()
}
