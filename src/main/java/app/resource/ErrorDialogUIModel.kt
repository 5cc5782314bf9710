/*
 * Dialog text pair; either the title or the message may be left null.
 */
package app.resource

import com.obletix.ciapp.common.StringSource

data class ErrorDialogUIModel(val title: StringSource? = null, val message: StringSource? = null)
