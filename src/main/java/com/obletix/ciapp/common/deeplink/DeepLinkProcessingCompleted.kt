/*
 * A function object whose call returns a fixed completion message string.
 */
package com.obletix.ciapp.common.deeplink

internal object DeepLinkProcessingCompleted : () -> Any by {
        "Deep link processing completed"
}
