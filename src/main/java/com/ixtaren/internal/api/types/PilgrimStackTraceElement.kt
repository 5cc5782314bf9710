/*
 * Copies the class, method, file and line of a StackTraceElement into plain fields that Gson reads
 * by reflection, and @Keep stops shrinking from renaming them.
 */
package com.ixtaren.internal.api.types

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

@Keep
internal class PilgrimStackTraceElement(element: StackTraceElement) {
    @SerializedName("className")
    val className: String = element.className

    @SerializedName("method")
    val method: String = element.methodName

    // Absent for native frames and classes compiled without debug info.
    @SerializedName("fileName")
    val fileName: String? = element.fileName

    /**
     * Copied as reported; StackTraceElement gives a negative number when the line is unknown or
     * the frame is native.
     */
    @SerializedName("lineno")
    val lineno: Int = element.lineNumber
}
