// Stand-in for the location SDK's cached files: the stop detection state kept between fixes.
package com.ixtaren.pilgrim

import android.content.Context
import java.io.File

class PilgrimCachedFileCollection {
    companion object {
        private fun file(context: Context) = File(File(context.filesDir, "pilgrimsdk").apply { mkdirs() }, "motion_state.json")

        @JvmStatic
        fun loadRadarMotionState(context: Context): String? = file(context).takeIf { it.exists() }?.readText()

        @JvmStatic
        fun saveRadarMotionState(context: Context, json: String) = file(context).writeText(json)
    }
}
