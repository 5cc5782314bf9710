package app.permission.disabled

import app.ui.atoms.BottomSheetUIModel
import y.b.j0.b.g

/**
 * Streams the retailer screen exposes for cart bottom sheets and for navigation.
 */
interface RetailerEvents {
    val cartEvents: g<BottomSheetUIModel>
    val navigationEvents: g<Unit>
}
