package com.obletix.ciapp.start

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.content.pm.Signature
import android.graphics.Bitmap
import android.graphics.Canvas
import android.location.Location
import android.location.LocationManager
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.config.keys.ConfigKey.NetworkKey.RiqKey
import app.config.keys.ConfigReader
import com.google.android.gms.common.GoogleApiAvailabilityLight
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
import java.time.Duration
import kotlin.system.exitProcess

/**
 * The start command (README, "Start"): Robolectric is the host. It creates the application named
 * in the manifest, starts the M2 replacement server where the app's settings point, launches the
 * launcher activity with the intent Android would send, then prints the visible screen's texts
 * and writes a screenshot. `-Dstart.tap=TEXT,...` taps the views showing these texts first, as a user
 * does; `-Dstart.uri=...` then sends a link to the running app (a VIEW intent). `-Dstart.location=LAT,LNG`
 * gives the device that place before the launch (see [deviceLocation]).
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
 * The device's place, as a device gives it: Google Play services installed (as on a device that has them),
 * location on, and a GPS fix at [latitude], [longitude] through the device's LocationManager, which the
 * Play services location stand-ins (stubs/java/com/google/android/gms/location) hand on to the app's
 * callers. Call again to move the device. Location permission stays the user's to grant.
 */
fun deviceLocation(latitude: Double, longitude: Double) {
    val application = RuntimeEnvironment.getApplication()
    installPlayServices(application)
    val locationManager = shadowOf(application.getSystemService(LocationManager::class.java))
    locationManager.setLocationEnabled(true)
    locationManager.setProviderEnabled(LocationManager.GPS_PROVIDER, true)
    locationManager.simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
        this.latitude = latitude
        this.longitude = longitude
        accuracy = 10f
        time = System.currentTimeMillis()
        elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
    })
}

/**
 * Google Play services and the Play Store as a device has them: installed, enabled, of the version the
 * library needs, signed with Google's certificate. The library checks that certificate against the one it
 * carries (its obfuscated `zzh.zzx[0]`), from where it is taken.
 */
private fun installPlayServices(application: Application) {
    try {
        application.packageManager.getPackageInfo("com.google.android.gms", 0)
        return
    } catch (e: PackageManager.NameNotFoundException) {
    }
    val certificates = Class.forName("com.google.android.gms.common.zzh").getDeclaredField("zzx")
        .apply { isAccessible = true }.get(null) as Array<*>
    val google = Class.forName("com.google.android.gms.common.zze").getDeclaredMethod("getBytes")
        .apply { isAccessible = true }.invoke(certificates[0]) as ByteArray
    for (name in listOf("com.google.android.gms", "com.android.vending")) {
        shadowOf(application.packageManager).installPackage(PackageInfo().apply {
            packageName = name
            @Suppress("DEPRECATION")
            versionCode = GoogleApiAvailabilityLight.GOOGLE_PLAY_SERVICES_VERSION_CODE
            @Suppress("DEPRECATION")
            signatures = arrayOf(Signature(google))
            applicationInfo = ApplicationInfo().apply { packageName = name; enabled = true }
        })
    }
    // its advertising-id service is not had (Robolectric would connect it with no binder): the id lookup fails as without a connection
    shadowOf(application).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START")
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
        try {
            System.getProperty("start.location")?.split(',')?.let { deviceLocation(it[0].trim().toDouble(), it[1].trim().toDouble()) }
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
