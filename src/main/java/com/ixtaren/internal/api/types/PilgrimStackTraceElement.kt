package com.ixtaren.internal.api.types

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName as c

@Keep
internal class PilgrimStackTraceElement(element: StackTraceElement) {
    @c("className")
    val className: String = element.className

    @c("method")
    val method: String = element.methodName

    // Absent for native frames and classes compiled without debug info.
    @c("fileName")
    val fileName: String? = element.fileName

    @c("lineno")
    val lineno: Int = element.lineNumber
}
