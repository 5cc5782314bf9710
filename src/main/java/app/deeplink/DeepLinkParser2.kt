/*
 * Turns a Uri into a deep-link model, returning null when no model results.
 */
package app.deeplink

import android.net.Uri
import com.obletix.ciapp.common.deeplink.model.DeepLinkModel

interface DeepLinkParser2 {
    fun parse(uri: Uri): DeepLinkModel?
}
