package com.obletix.ciapp.start

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.config.keys.ConfigKey.NetworkKey.RiqKey
import app.config.keys.ConfigReader
import keystore.AndroidKeyStoreStandIn
import m2.M2Server
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.koin.core.context.KoinContextHandler
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File
import kotlin.system.exitProcess

/**
 * The start command (README, "Start"): Robolectric is the host. It creates the application named
 * in the manifest, starts the M2 replacement server where the app's settings point, launches the
 * launcher activity with the intent Android would send, then prints the visible screen's texts
 * and writes a screenshot. `-Dstart.uri=...` starts from a link instead (a VIEW intent).
 */
fun main() {
    val result = JUnitCore.runClasses(StartHost::class.java)
    result.failures.forEach { println(it.trace) }
    exitProcess(if (result.wasSuccessful()) 0 else 1)
}

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartHost {

    @Test
    fun start() {
        AndroidKeyStoreStandIn.install()
        val application = RuntimeEnvironment.getApplication()
        val config = KoinContextHandler.get().get<ConfigReader>()
        val m2 = M2Server(
            Uri.parse(config.read<String>(RiqKey.RiqHostUrlKey)).port,
            config.read(RiqKey.RiqAppIdKey),
            config.read(RiqKey.RiqPublicKeyKey),
            config.read(RiqKey.RiqPrivateKeyKey)
        ).start()
        try {
            val intent = application.packageManager.getLaunchIntentForPackage(application.packageName)!!
            System.getProperty("start.uri")?.let { intent.setAction("android.intent.action.VIEW").setData(Uri.parse(it)) }
            @Suppress("UNCHECKED_CAST")
            val activityClass = Class.forName(intent.component!!.className) as Class<Activity>
            val activity = Robolectric.buildActivity(activityClass, intent).setup().get()
            // Work handed to background threads comes back through the main looper.
            repeat(40) {
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(50)
            }
            val screen = activity.window.decorView
            println("Screen of ${activity.javaClass.name}:")
            visibleTexts(screen).forEach { println("  $it") }
            val file = File(System.getProperty("start.screenshot", "target/start/screen.png"))
            file.parentFile.mkdirs()
            val bitmap = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
            screen.draw(Canvas(bitmap))
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("Screenshot: ${file.path}")
        } finally {
            m2.stop()
        }
    }

    private fun visibleTexts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is ViewGroup -> (0 until view.childCount).flatMap { visibleTexts(view.getChildAt(it)) }
        view is TextView && view.text.isNotBlank() -> listOf(view.text.toString())
        else -> emptyList()
    }
}
