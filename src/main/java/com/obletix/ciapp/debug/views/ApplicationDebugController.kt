/*
 * Fills a debug screen with read-only rows about the running app and device each time its view
 * attaches. It sets the toolbar title, then hands value cells from the package manager,
 * BuildConfig and Build.VERSION to the base controller through items.
 */
package com.obletix.ciapp.debug.views

import android.os.Build
import android.view.View
import app.debug.cells.DebugCell
import app.ui.components.ToolbarUIModel
import com.obletix.ciapp.BuildConfig
import com.obletix.ciapp.common.StringSource
import com.obletix.ciapp.common.views.debug.BaseDebugController

/**
 * "App information" of the debug menu: the installed package, its version and the device's
 * Android release.
 */
class ApplicationDebugController : BaseDebugController() {

    override fun onAttach(view: View) {
        super.onAttach(view)
        toolbar.bind(ToolbarUIModel(StringSource.String("App information")))
        val context = view.context
        val info = context.packageManager.getPackageInfo(context.packageName, 0)
        // longVersionCode needs API 28 or later.
        items = listOf(
            DebugCell.ValueCell("Package", context.packageName),
            DebugCell.ValueCell("Version", "${info.versionName} (${info.longVersionCode})"),
            DebugCell.ValueCell("Debug build", BuildConfig.DEBUG.toString()),
            DebugCell.ValueCell("Android", "${Build.VERSION.RELEASE} (API ${Build.VERSION.SDK_INT})")
        )
    }
}
