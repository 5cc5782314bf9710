package com.velnemex.sdk.extensions

import android.view.View
import android.view.accessibility.AccessibilityNodeInfo

/** Makes accessibility services announce the click action of this view with the given label. */
fun View.setAccessibiliyClick(labelRes: Int) {
    val label = context.getString(labelRes)
    accessibilityDelegate = object : View.AccessibilityDelegate() {
        override fun onInitializeAccessibilityNodeInfo(host: View, info: AccessibilityNodeInfo) {
            super.onInitializeAccessibilityNodeInfo(host, info)
            info.addAction(AccessibilityNodeInfo.AccessibilityAction(AccessibilityNodeInfo.ACTION_CLICK, label))
        }
    }
}
