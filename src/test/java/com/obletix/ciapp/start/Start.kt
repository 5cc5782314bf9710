package com.obletix.ciapp.start

import android.app.Activity
import android.app.Application
import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.content.pm.Signature
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.location.Location
import android.location.LocationManager
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.AbsListView
import android.widget.EditText
import android.widget.TextView
import app.config.keys.ConfigKey.NetworkKey.RiqKey
import app.config.keys.ConfigKey.VelnemexKey
import com.velnemex.sdk.core.model.sharedentities.ShmEnvironment
import app.config.keys.ConfigReader
import app.account.repository.AccountRepository2
import com.google.android.gms.common.GoogleApiAvailabilityLight
import keystore.AndroidKeyStoreStandIn
import m2.M2Server
import com.ixtaren.api.types.LatLng
import com.ixtaren.api.types.geofence.Geofence
import com.ixtaren.api.types.geofence.area.CircularBoundary
import app.geofence.GeofenceEventSerializer
import com.google.gson.Gson
import com.ixtaren.api.types.geofence.GeofenceEvent
import sdk.pilgrim.internal.network.config.PilgrimApi
import app.geofence.PilgrimComponents
import app.geofence.db.EventTable
import com.ixtaren.api.types.events.PilgrimException
import m2.shareReceipts
import oldservers.AccountsServer
import oldservers.GeofencesServer
import oldservers.OldServers
import printer.NetworkPrinter
import oldservers.WalletServer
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
import device.SurfaceViewStandIn
import device.barcodeInView
import com.velnemex.sdk.features.scanner.activity.MultiScanActivity
import device.JobSchedulerStandIn
import device.deviceCamera
import device.deviceGallery
import device.galleryPick
import device.deviceProcess
import com.obletix.ciapp.redeem.shownViews
import com.obletix.ciapp.redeem.touch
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
 * does; `-Dstart.uri=...` then sends a link to the running app (a VIEW intent). `-Dstart.location=LAT,LNG`
 * gives the device that place before the launch (see [deviceLocation]).
 */
fun main() {
    // as surefire's argLine: Robolectric instruments the provided android-all jar itself (no download)
    System.setProperty("robolectric.usePreinstrumentedJars", System.getProperty("robolectric.usePreinstrumentedJars", "false"))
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
    // Play services' advertising-id service is not here: binding to it fails, as the libraries that ask it handle
    shadowOf(application).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START")
}

/**
 * The device's clock at the time of day, as a device's is (Robolectric's framework clock starts at 1970's first second):
 * the framework's dates (DateUtils' today) read the day the app's own code and its servers read.
 */
fun deviceClock() = SystemClock.setCurrentTimeMillis(System.currentTimeMillis())

/** The Pilgrim API replacement's geofences, as data: a store's 100 m circle at 41.88, -87.63. */
fun pilgrimGeofences() {
    PilgrimApi.geofences += Geofence("store-41", "Corner store", boundary = CircularBoundary(LatLng(41.88, -87.63), 100.0))
}

/**
 * Starts the receipt server's replacement where the receipt SDK's environment (the app's settings,
 * `velnemex|environment`) points, with M2's offers by campaign id and their products' barcodes (UPC-A);
 * [m2]'s shopping history lists the receipts it records.
 */
fun startReceiptServer(m2: M2Server): ApiServer = ApiServer().apply {
    m2.shareReceipts(this)
    val environment = ShmEnvironment.valueOf(KoinContextHandler.get().get<ConfigReader>().read<String>(VelnemexKey.EnvironmentKey))
    start(URI(environment.getApiBaseUrl(false)).port)
    M2Server.OFFERS.forEach { addOffer(it["omsCid"] as Int, *M2Server.upcs(it, "UPC12").toTypedArray()) }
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

/** The root views of the windows shown (activities', dialogs', popups'), topmost first. */
@Suppress("UNCHECKED_CAST")
fun windows(): List<View> = Class.forName("android.view.WindowManagerGlobal").let {
    (it.getDeclaredField("mViews").apply { isAccessible = true }.get(it.getMethod("getInstance").invoke(null)) as List<View>).reversed()
}

/**
 * Taps the view as a user does: the clickable view it lies in, or a list's row that is not clickable itself as the list's item;
 * a disabled button takes the finger's tap and does nothing.
 */
fun tapView(view: View) {
    val row = generateSequence(view) { it.parent as? View }.first { it.isClickable || it.parent is AbsListView }
    val list = row.parent as? AbsListView
    if (!row.isEnabled) return
    if (row.isClickable || list == null) row.performClick()
    else list.getPositionForView(row).let { list.performItemClick(row, it, list.getItemIdAtPosition(it)) }
}

/**
 * Whether a user can tap the view: its centre shows on the screen (within its parents' bounds) and no view drawn
 * after it with a background of its own lies over it (a screen pushed over a list covers the list). Of the views
 * that match a tap, the first one a user can tap is tapped.
 */
fun tappable(view: View): Boolean {
    val shown = Rect()
    if (!view.getGlobalVisibleRect(shown)) return false
    fun paints(v: View): Boolean = v.isShown && (v.background != null && Rect().let { v.getGlobalVisibleRect(it) && it.contains(shown.centerX(), shown.centerY()) } ||
        v is ViewGroup && (0 until v.childCount).any { paints(v.getChildAt(it)) })
    return generateSequence(view) { it.parent as? View }.zipWithNext().none { (child, parent) ->
        parent is ViewGroup && (parent.indexOfChild(child) + 1 until parent.childCount).any { paints(parent.getChildAt(it)) }
    }
}

/**
 * The first of the views [find] gives that a user can tap ([tappable]), as a user scrolls to it: while none shows, the list or
 * scroll view it lies in (or, while [find] gives none, the topmost window's first one shown) scrolls down by half its height,
 * up to its end; then the first view found, if any.
 */
fun reach(find: () -> List<View>): View? {
    repeat(100) {
        val found = find()
        found.firstOrNull { tappable(it) }?.let { return it }
        val list = found.flatMap { generateSequence(it.parent as? View) { v -> v.parent as? View }.toList() }.firstOrNull { it.canScrollVertically(1) }
            ?: shownViews<View>(windows().first()).firstOrNull { it.canScrollVertically(1) && tappable(it) } ?: return found.firstOrNull()
        if (list is AbsListView) list.scrollListBy(list.height / 2) else list.scrollBy(0, list.height / 2)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
    }
    return find().firstOrNull()
}

/** The device's Back key, pressed and released on [activity], as a user presses it. */
fun pressBack(activity: Activity) {
    for (action in listOf(KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP)) activity.dispatchKeyEvent(KeyEvent(action, KeyEvent.KEYCODE_BACK))
}

/** The keyboard's action key pressed on [field]: the action the field gives the keyboard (one that names none gets done or next). */
fun pressAction(field: TextView) = field.onEditorAction(EditorInfo().also(field::onCreateInputConnection).imeOptions and EditorInfo.IME_MASK_ACTION)

/** A finger's tap at a point of the screen ([at]: x, y in pixels) on the topmost window's root view. */
fun touchAt(at: List<Float>) = windows().first().let { root ->
    val on = IntArray(2).also(root::getLocationOnScreen)
    touch(root, at[0] - on[0], at[1] - on[1])
}

/** Runs the services the app started, as a device does. */
fun runStartedServices() {
    val app = RuntimeEnvironment.getApplication()
    while (true) {
        val intent = shadowOf(app).nextStartedService ?: return
        if (intent.component?.packageName != app.packageName) continue
        @Suppress("UNCHECKED_CAST")
        Robolectric.buildService(Class.forName(intent.component!!.className) as Class<Service>, intent).create().startCommand(0, 1)
    }
}

/** Runs the main looper, its clock included (animations, delays), until [done] holds (30 s at most). */
fun until(done: () -> Boolean) {
    val end = System.currentTimeMillis() + 30_000
    while (!done()) {
        check(System.currentTimeMillis() < end) { "timed out" }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        Thread.sleep(20)
    }
}

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
// the device's camera (device/CameraStandIn.kt) and job scheduler (device/JobSchedulerStandIn.kt)
@Config(shadows = [CameraStandIn::class, TextureViewStandIn::class, SurfaceViewStandIn::class, JobSchedulerStandIn::class])
class StartHost {

    @Test
    fun start() {
        val application = RuntimeEnvironment.getApplication()
        val m2 = startM2()
        val receipts = startReceiptServer(m2)
        val old = startOldServers().apply { catalogue() }
        // a network printer on the user's network (the device's stand-in), which the older app's Settings > Printer finds
        val printer = NetworkPrinter().start()
        pilgrimGeofences()
        deviceCamera()
        deviceGallery()
        deviceProcess()
        deviceClock()
        try {
            System.getProperty("start.location")?.split(',')?.let { deviceLocation(it[0].trim().toDouble(), it[1].trim().toDouble()) }
            // -Dstart.offline: the location SDK's API can't be reached (the device has no connection), so its requests fail
            PilgrimApi.reachable = System.getProperty("start.offline") == null
            // -Dstart.installed=PACKAGE,...: other apps the device has (e.g. com.sec.android.wallet, the wallet show & save adds to)
            System.getProperty("start.installed")?.split(',')?.forEach { shadowOf(application.packageManager).installPackage(PackageInfo().apply { packageName = it }) }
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
            val screens = mutableListOf<Activity>(started.get())
            settle(screens)
            // a user's taps on the views showing these texts (or described or named so), in turn, topmost window (a dialog) first,
            // then a link sent to the running app; NAME=TEXT types the text into the first empty field so named
            // -Dstart.barcode=DIGITS,...: when a tap opens the scan screen, products with these barcodes are held up to its camera in turn,
            // each for a moment (the same one twice: two items of a product)
            var barcodes = System.getProperty("start.barcode")?.split(',')
            System.getProperty("start.tap")?.split(',')?.forEach { tap ->
                old.outside()
                m2.payouts()
                // -Dstart.inquire=REASON: the receipt server's review inquires the receipts submitted since (asks for a better one)
                System.getProperty("start.inquire")?.let { reason -> receipts.review(reason).forEach { println("Receipt $it inquired by the review: $reason") } }
                // BACK: the device's Back key, pressed and released on the top activity
                if (tap == "BACK") {
                    pressBack(screens.last())
                    if (screens.last().isFinishing) println("Back finished ${screens.last().javaClass.name}")
                    return@forEach settle(screens)
                }
                // @X:Y: a finger's tap at that point of the screen (pixels, as in the screenshot), on the topmost window
                if (tap.startsWith('@')) return@forEach touchAt(tap.substring(1).split(':').map { it.trim().toFloat() }).also { settle(screens) }
                // ENTER: the keyboard's action key (search, done...) on the focused field
                if (tap == "ENTER") return@forEach windows().firstNotNullOf { it.findFocus() as? TextView }.let(::pressAction).also { settle(screens) }
                val text = tap.substringBefore('=')
                // a view below the screen is scrolled to, as a user scrolls a list to its row
                val view = reach {
                    windows().flatMap { views(it) }.filter { '=' !in tap || it !is EditText || it.text.isEmpty() }.filter {
                        (it as? TextView)?.text?.toString() == text || it.contentDescription?.toString() == text ||
                            (it.id > 0 && runCatching { it.resources.getResourceEntryName(it.id) }.getOrNull() == text)
                    }
                } ?: error("nothing on the screen shows, or is named, $text")
                // NAME=TEXT on an input view (passwordTextInputView=secret12): its field's text is replaced, as a user retypes it
                val field = view as? EditText ?: (view as? ViewGroup)?.let { views(it).firstOrNull { v -> v is EditText } as EditText? }
                if ('=' in tap && field != null) return@forEach field.run { requestFocus(); setText(tap.substringAfter('=')) }.also { settle(screens) }
                tapView(view)
                settle(screens)
                if (barcodes != null && screens.last() is MultiScanActivity) {
                    barcodes?.forEach {
                        barcodeInView = it.trim()
                        settle(screens)
                        barcodeInView = null
                        settle(screens)
                    }
                    barcodes = null
                }
            }
            // -Dstart.moveto=LAT,LNG: then the device moves there (a new fix); LAT,LNG;LAT,LNG...: through these places in turn
            System.getProperty("start.moveto")?.split(';')?.map { it.split(',') }?.forEach { deviceLocation(it[0].trim().toDouble(), it[1].trim().toDouble()); settle(screens) }
            // the notifications the app posted, with the intent each opens (which -Dstart.activity and -Dstart.notification send)
            shadowOf(application.getSystemService(NotificationManager::class.java)).allNotifications.forEach {
                val opens = shadowOf(it.contentIntent).savedIntent
                println("Notification: ${it.extras.getCharSequence("android.title")}: ${it.extras.getCharSequence("android.text")}, opens " +
                    "${opens.component?.className} ${opens.extras?.keySet()?.associateWith { key -> opens.extras!!.get(key) }}")
            }
            // the codes M2 texted or called to the user's phone, which the verify screen asks for (M2 sends a number the same code in every run)
            m2.sentCodes.forEach { (phone, code) -> println("Code sent to $phone: $code") }
            System.getProperty("start.uri")?.let {
                started.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse(it)))
                settle(screens)
            }
            val activity = screens.last()
            val screen = activity.window.decorView
            // with the windows shown over it (a popup menu, a dialog), lowest first
            val over = windows().takeWhile { it !== screen }.reversed()
            val bitmap = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
            // drawn as a device draws its frames (this host draws none): a first frame starts what runs as it is drawn
            // (an image's cross-fade, transparent at its start), which has ended by the frame kept, half a second on
            repeat(2) { frame ->
                if (frame > 0) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
                val canvas = Canvas(bitmap.apply { eraseColor(0) })
                screen.draw(canvas)
                over.forEach { window ->
                    val at = IntArray(2).also { window.getLocationOnScreen(it) }
                    canvas.save()
                    canvas.translate(at[0].toFloat(), at[1].toFloat())
                    window.draw(canvas)
                    canvas.restore()
                }
            }
            println("Screen of ${activity.javaClass.name}:")
            visibleTexts(screen).forEach { println("  $it") }
            over.forEach { println("Window above it: ${visibleTexts(it)}") }
            val file = File(System.getProperty("start.screenshot", "target/start/screen.png"))
            file.parentFile.mkdirs()
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("Screenshot: ${file.path}")
            if (PilgrimApi.received.isNotEmpty()) println("Location SDK API requests: ${PilgrimApi.received.map { it.path }}, geofence events reported: " +
                PilgrimApi.received.filter { it.path == "geofences/events" }.flatMap { Gson().fromJson<List<GeofenceEvent>>(it.params["events"], GeofenceEventSerializer().type) }.map { "${it.id} ${it.geofenceEventType}" })
            PilgrimComponents.instance?.let { sdk ->
                val errors = sdk.databaseProvider.get(EventTable::class.java).readableDatabase.rawQuery("SELECT message, exceptions FROM events WHERE level = 'ERROR'", null)
                    .use { c -> generateSequence { if (c.moveToNext()) "${c.getString(0)} ${Gson().fromJson(c.getString(1), Array<PilgrimException>::class.java).map { it.type }}" else null }.toList() }
                if (errors.isNotEmpty()) println("Location SDK error events: $errors")
            }
            if (old.analytics.countly.isNotEmpty()) println("Analytics requests: ${old.analytics.countly.size}, events: ${old.analytics.eventKeys}")
            // the receipts the receipt server got: their store, offers (items, state) and pictures
            receipts.submissions().forEach { receipt ->
                println("Receipt ${receipt["id"]} for ${receipt["given_chain_alias"]?.asString}: offers " + receipt.getAsJsonArray("coupons").map { it.asJsonObject }
                    .map { "${it.getAsJsonObject("offer")["id"]} (${it["items_count"]} item(s), ${it["coupon_status"].asString})" } +
                    ", ${receipt.getAsJsonArray("proofs").size()} picture(s)" + if (receipt["id"].asInt in receipts.resubmissions()) ", resubmitted" else "")
            }
            if (printer.jobs.isNotEmpty()) println("Printer jobs: " + printer.jobs.map { "${it.id} ${it.text("job-name")} ${it.format} ${it.pages} page(s)" })
            if (System.getProperty("start.terms") != null) old.cardLinked.run { println("Card-linked terms $latestTosVersion, accepted by: ${accounts.filter { it.tosVersion == latestTosVersion }.map { it.email }}") }
        } finally {
            printer.stop()
            receipts.stop()
            m2.stop()
            old.stop()
        }
    }

    /** A few merchants and offers on the older servers, for a user to see, and a user's account (shopper@example.com, secret123). */
    private fun OldServers.catalogue() {
        couponCodes.coupon("Acme Shoes", "20% off sneakers", "SNEAK20").popularity = 5.0
        couponCodes.coupon("Acme Shoes", "Free shipping on boots")
        couponCodes.coupon("Bolt Books", "Buy 2 get 1 free", "BOOK3").popularity = 3.0
        // a store's card-linked offer is one the card-linked server offers (the nearby list keeps only those)
        val back = cardLinked.offer("Corner Market", "5 percent back")
        geofences.stores += GeofencesServer.Store("near", "Corner Market", 41.881, -87.631, "12 Main St", "Chicago",
            cardLinked = listOf(GeofencesServer.CardLinkedOffer(back.id, back.title)))
        geofences.stores += GeofencesServer.Store("far", "Far Market", 41.95, -87.65, "9 Far Rd", "Chicago",
            codes = listOf(GeofencesServer.CodeOffer("c1", "10 percent off online", "SAVE10")))
        cardLinked.offer("Corner Cafe", "10% back on coffee")
        cardLinked.offer("Book Nook", "5 dollars back on 25")
        accounts.accounts["shopper@example.com"] = AccountsServer.Account("shopper@example.com", "secret123", 7001)
        wallet.offers += WalletServer.Offer("501", "Corner Market", "2 dollars off any coffee")
    }

    /**
     * Before each tap, what happens outside the app: `-Dstart.purchase=BUSINESS,AMOUNT`: once an offer of that business is on
     * the user's linked card, the shopper pays there with that card, once (the card-linked server redeems the offer);
     * `-Dstart.terms=VERSION`: once the user's card is linked, the card-linked server publishes these terms, a major update.
     */
    private fun OldServers.outside() {
        val user = cardLinked.accounts.firstOrNull { it.cards.isNotEmpty() } ?: return
        System.getProperty("start.terms")?.takeIf { it != cardLinked.latestTosVersion }?.let { cardLinked.latestTosVersion = it; cardLinked.majorTosUpdate = true }
        val (business, amount) = System.getProperty("start.purchase")?.split(',')?.takeIf { user.transactions.isEmpty() } ?: return
        if (cardLinked.offers.any { it.business == business && it.id in user.added }) cardLinked.purchase(user.cards.values.first()["last4"]!!, business, amount)
    }

    /** `-Dstart.payouts=AMOUNT,...`: once a user is signed in to the app, M2 pays these amounts out to them (once). */
    private fun M2Server.payouts() {
        val amounts = System.getProperty("start.payouts")?.split(',') ?: return
        val id = KoinContextHandler.get().get<AccountRepository2>().getUserAccountStream().blockingFirst().value?.id
        val user = users.values.firstOrNull { it.userId == id && it.payouts.isEmpty() } ?: return
        amounts.forEach { payOut(user, it.trim().toDouble()) }
        println("M2 paid out to ${user.email}: ${user.payouts.map { it["amount"] }}")
    }

    /**
     * Work handed to background threads comes back through the main looper; animations run on its clock.
     * An activity the app starts comes to the front, one that finishes hands its result back to its opener (one started
     * with FLAG_ACTIVITY_FORWARD_RESULT takes the place of the finishing one that started it and answers that one's opener;
     * a finished one's window goes, as on a device), and with `-Dstart.allow` a runtime permission request is answered "Allow", as a user taps it (`-Dstart.deny`: "Deny").
     */
    private val answered = mutableSetOf<Any>()
    private val forwarded = mutableMapOf<Activity, Intent>()
    private val opened = mutableListOf<Activity>()
    // -Dstart.gallery=FILE,...: the pictures (image files) the user picks in turn in the device's gallery (the last one again after)
    private val picks = System.getProperty("start.gallery")?.split(',')?.map { File(it.trim()) }.orEmpty().toMutableList()

    private fun settle(screens: MutableList<Activity>) = repeat(40) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        Thread.sleep(50)
        val top = screens.last()
        shadowOf(top).nextStartedActivityForResult?.let { started ->
            val name = started.intent.component?.className
                ?: top.packageManager.resolveActivity(started.intent, 0)?.activityInfo?.name
            if (name != null && top.packageName == (started.intent.component?.packageName ?: top.packageName)) {
                @Suppress("UNCHECKED_CAST")
                val screen = Robolectric.buildActivity(Class.forName(name) as Class<Activity>, started.intent).setup().get()
                if (started.intent.flags and Intent.FLAG_ACTIVITY_FORWARD_RESULT != 0 && screens.remove(top)) forwarded[screen] = forwarded[top] ?: top.intent
                screens += screen
                opened += screen
            } else if (started.intent.action == Intent.ACTION_PICK && picks.isNotEmpty()) {
                val picture = if (picks.size > 1) picks.removeAt(0) else picks[0]
                println("Picked in the device's gallery: $picture")
                shadowOf(top).receiveResult(started.intent, Activity.RESULT_OK, galleryPick(picture))
            } else println("Started outside the app: ${started.intent} ${started.intent.extras?.let { e -> e.keySet().associateWith { e.get(it) } }}")
        }
        if (top.isFinishing && screens.last() === top && screens.size > 1) {
            screens.removeAt(screens.size - 1)
            shadowOf(screens.last()).receiveResult(forwarded[top] ?: top.intent, shadowOf(top).resultCode, shadowOf(top).resultIntent)
        }
        val allow = System.getProperty("start.allow") != null
        shadowOf(top).lastRequestedPermission?.takeIf { (allow || System.getProperty("start.deny") != null) && answered.add(it) }?.let { request ->
            if (allow) shadowOf(top.application).grantPermissions(*request.requestedPermissions)
            top.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                IntArray(request.requestedPermissions.size) { if (allow) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED })
        }
        opened.filter { it.isFinishing && it.window.decorView.isAttachedToWindow }.forEach { it.windowManager.removeViewImmediate(it.window.decorView) }
        runStartedServices()
    }

    private fun views(view: View): List<View> = when {
        !view.isShown -> emptyList()
        // a group after its views, so that a named group (a composite button) is found by its name too
        view is ViewGroup -> (0 until view.childCount).flatMap { views(view.getChildAt(it)) } + view
        else -> listOf(view)
    }

    private fun visibleTexts(view: View): List<String> =
        views(view).mapNotNull { (it as? TextView)?.text?.takeIf { text -> text.isNotBlank() }?.toString() }
}
