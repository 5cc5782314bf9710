/*
 * State of a search bar: its value, hint, tab, a mutable result text and optional callbacks for
 * tapping the bar or going back.
 */
package app.ui.atoms

import app.ui.navigation.NavigationTab
import com.obletix.ciapp.common.StringSource

data class SearchBarUIModel(
    val value: StringSource? = null,
    val hint: StringSource,
    val tabInfo: NavigationTab,
    var resultText: StringSource? = null,
    val searchBarTapped: (() -> Unit)? = null,
    val backTapped: (() -> Unit)? = null,
)
