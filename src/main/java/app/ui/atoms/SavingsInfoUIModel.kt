/*
 * Savings text, and whether a top divider shows (hidden by default).
 */
package app.ui.atoms

import com.obletix.ciapp.common.StringSource

data class SavingsInfoUIModel(
        val savings: StringSource,
        val showTopDivider: Boolean = false,
)
