package com.obletix.ciapp.start

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.config.keys.ConfigKey.NetworkKey.RiqKey
import app.config.keys.ConfigKey.VelnemexKey
import com.velnemex.sdk.core.model.sharedentities.ShmEnvironment
import app.config.keys.ConfigReader
import keystore.AndroidKeyStoreStandIn
import m2.M2Server
import m2.shareReceipts
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.koin.core.context.KoinContextHandler
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import device.CameraStandIn
import device.TextureViewStandIn
import device.deviceCamera
import java.io.File
import java.net.URI
import velnemex.server.ApiServer
import java.time.Duration
import kotlin.system.exitProcess

/**
 * The start command (README, "Start"): Robolectric is the host. It creates the application named
 * in the manifest, starts the M2 and receipt server replacements where the app's settings point, launches the
 * launcher activity with the intent Android would send, then prints the visible screen's texts
 * and writes a screenshot. `-Dstart.tap=TEXT,...` taps the views showing these texts first, as a user
 * does; `-Dstart.uri=...` then sends a link to the running app (a VIEW intent).
 */
fun main() {
    val result = JUnitCore.runClasses(StartHost::class.java)
    result.failures.forEach { println(it.trace) }
    exitProcess(if (result.wasSuccessful()) 0 else 1)
}

/** Starts the M2 replacement where the started application's settings point (`network|riq|hostUrl`). */
fun startM2(): M2Server {
    AndroidKeyStoreStandIn.install()
    val config = KoinContextHandler.get().get<ConfigReader>()
    return M2Server(
        Uri.parse(config.read<String>(RiqKey.RiqHostUrlKey)).port,
        config.read(RiqKey.RiqAppIdKey),
        config.read(RiqKey.RiqPublicKeyKey),
        config.read(RiqKey.RiqPrivateKeyKey)
    ).start()
}

/**
 * Starts the receipt server's replacement where the receipt SDK's environment (the app's settings,
 * `velnemex|environment`) points, with M2's offers by campaign id; [m2]'s shopping history lists the
 * receipts it records.
 */
fun startReceiptServer(m2: M2Server): ApiServer = ApiServer().apply {
    m2.shareReceipts(this)
    val environment = ShmEnvironment.valueOf(KoinContextHandler.get().get<ConfigReader>().read<String>(VelnemexKey.EnvironmentKey))
    start(URI(environment.getApiBaseUrl(false)).port)
    M2Server.OFFERS.forEach { addOffer(it["omsCid"] as Int) }
}

/** Runs the main looper, its clock included (animations, delays), until [done] holds (10 s at most). */
fun until(done: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (!done()) {
        check(System.currentTimeMillis() < end) { "timed out" }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        Thread.sleep(20)
    }
}

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
// the device's camera (device/CameraStandIn.kt)
@Config(shadows = [CameraStandIn::class, TextureViewStandIn::class])
class StartHost {

    @Test
    fun start() {
        val application = RuntimeEnvironment.getApplication()
        val m2 = startM2()
        val receipts = startReceiptServer(m2)
        deviceCamera()
        try {
            val intent = application.packageManager.getLaunchIntentForPackage(application.packageName)!!
            @Suppress("UNCHECKED_CAST")
            val activityClass = Class.forName(intent.component!!.className) as Class<Activity>
            val started = Robolectric.buildActivity(activityClass, intent).setup()
            val activity = started.get()
            settle()
            // a user's taps on the views showing these texts, in turn, then a link sent to the running app
            System.getProperty("start.tap")?.split(',')?.forEach { text ->
                val view = views(activity.window.decorView).first { (it as? TextView)?.text?.toString() == text }
                generateSequence(view) { it.parent as? View }.first { it.isClickable }.performClick()
                settle()
            }
            System.getProperty("start.uri")?.let {
                started.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse(it)))
                settle()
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
            receipts.stop()
            m2.stop()
        }
    }

    /** Work handed to background threads comes back through the main looper; animations run on its clock. */
    private fun settle() = repeat(40) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        Thread.sleep(50)
    }

    private fun views(view: View): List<View> = when {
        !view.isShown -> emptyList()
        view is ViewGroup -> (0 until view.childCount).flatMap { views(view.getChildAt(it)) }
        else -> listOf(view)
    }

    private fun visibleTexts(view: View): List<String> =
        views(view).mapNotNull { (it as? TextView)?.text?.takeIf { text -> text.isNotBlank() }?.toString() }
}
