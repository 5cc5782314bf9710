package app.rebates.presenter

import app.ui.components.OfferGridContentModel
import app.ui.components.ToolbarUIModel
import y.b.j0.b.g

/**
 * The error stream carries the Throwable itself, not a message string.
 */
interface OfferDetailsStreams {
    val loading: g<Boolean>
    val error: g<Throwable>
    val toolbar: g<ToolbarUIModel>
    val title: g<String>
    val subtitle: g<String>
    val offers: g<List<OfferGridContentModel>>
}
