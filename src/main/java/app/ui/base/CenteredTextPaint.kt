/*
 * Anti-aliased fill paint with centered alignment and no underline.
 */
package app.ui.base

import android.graphics.Paint
import android.graphics.Typeface

class CenteredTextPaint(typeface: Typeface?) : Paint(ANTI_ALIAS_FLAG) {
  init {
    setTypeface(typeface)
    style = Style.FILL
    textAlign = Align.CENTER
    isUnderlineText = false
    isAntiAlias = true
  }
}
