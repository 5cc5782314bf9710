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
import app.config.keys.ConfigReader
import keystore.AndroidKeyStoreStandIn
import m2.M2Server
import oldservers.OldServers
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
import java.time.Duration
import kotlin.system.exitProcess

/**
 * The start command (README, "Start"): Robolectric is the host. It creates the application named
 * in the manifest, starts the M2 replacement server where the app's settings point, launches the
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
 * Starts the older servers' replacements on the port of the older app's settings (res/xml/app_config_defaults.xml,
 * `servers.*`, all on one port), as the older app reads them from its bundled defaults.
 */
fun startOldServers(): OldServers {
    val app = RuntimeEnvironment.getApplication()
    val parser = app.resources.getXml(app.resources.getIdentifier("app_config_defaults", "xml", app.packageName))
    val android = "http://schemas.android.com/apk/res/android"
    while (parser.getAttributeValue(android, "key") != "servers.coupon.codes.base.url") parser.next()
    return OldServers(Uri.parse(parser.getAttributeValue(android, "defaultValue")).port).start()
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
class StartHost {

    @Test
    fun start() {
        val application = RuntimeEnvironment.getApplication()
        val m2 = startM2()
        val old = startOldServers().apply { catalogue() }
        try {
            // -Dstart.activity=com.obletix.ciapp.NCActivity: the older app's host, as its geo-offer notification starts it
            // (-Dstart.notification=TYPE: the notification's extra, e.g. intent.extra.value.notification.type.nearby)
            val intent = System.getProperty("start.activity")?.let {
                Intent(application, Class.forName(it)).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .putExtra("intent.extra.key.notification.type", System.getProperty("start.notification"))
            } ?: application.packageManager.getLaunchIntentForPackage(application.packageName)!!
            // -Dstart.debugconfig=KEY=VALUE,...: the older app's debug settings, as its debug screen keeps them
            // (e.g. mobile.ui.navigation=com.obletix.ciapp.ui.navigate.zurbredo.NCNavigationZurbRedoFragment)
            System.getProperty("start.debugconfig")?.split(',')?.forEach {
                application.getSharedPreferences("debugconfig", 0).edit().putString(it.substringBefore('='), it.substringAfter('=')).commit()
            }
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
            m2.stop()
            old.stop()
        }
    }

    /** A few merchants and offers on the older servers, for a user to see. */
    private fun OldServers.catalogue() {
        couponCodes.coupon("Acme Shoes", "20% off sneakers", "SNEAK20").popularity = 5.0
        couponCodes.coupon("Acme Shoes", "Free shipping on boots")
        couponCodes.coupon("Bolt Books", "Buy 2 get 1 free", "BOOK3").popularity = 3.0
        cardLinked.offer("Corner Cafe", "10% back on coffee")
        cardLinked.offer("Book Nook", "5 dollars back on 25")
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
