package app.ui.components

import android.view.View
import com.obletix.ciapp.common.StringSource

sealed class SubtitleType {
    data class Label(val subtitle: StringSource) : SubtitleType()
    data class CustomView(val customView: View) : SubtitleType()
    object EmptySubtitle : SubtitleType()
}
