/*
 * Data for one basic cell: a title and an optional complementary label.
 */
package app.ui.atoms

import com.obletix.ciapp.common.StringSource

data class BasicCellUIModel(
    val title: StringSource,
    val complementaryLabel: StringSource?
)
