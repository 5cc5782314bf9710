/*
 * Holds the welcome screen's title and subtitle as StringSource values, with a custom toString.
 */
package app.welcome.model

import com.obletix.ciapp.common.StringSource

data class WelcomeUIModel(
    val titleText: StringSource,
    val subtitleText: StringSource
) {
    override fun toString(): String = "WelcomeUIModel(titleText=" + titleText + "" + subtitleText + ""
}
