/*
 * Segment labels, the selected index into them and a tap callback.
 */
package app.ui.atoms

data class CustomSegmentedControlUIModel(
    val buttons: List<String>,
    val selectedPosition: Int,
    val buttonTapped: (Int) -> Unit,
)
