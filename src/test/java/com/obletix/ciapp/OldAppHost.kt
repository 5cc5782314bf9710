package com.obletix.ciapp

import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.os.Looper
import android.support.v4.app.Fragment
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import com.obletix.ciapp.manager.NCManagerFactory
import com.obletix.ciapp.manager.tracking.NCTrackingUtils
import com.obletix.ciapp.start.cancelLocationTimeout
import com.obletix.ciapp.start.pressBack
import com.obletix.ciapp.start.startOldServers
import com.obletix.ciapp.start.tapView
import com.obletix.ciapp.start.tappable
import com.obletix.ciapp.start.until
import com.obletix.ciapp.start.windows
import com.obletix.ciapp.ui.migration.NCMigrationFragment
import com.obletix.ciapp.ui.navigate.zurbredo.NCNavigationZurbRedoFragment
import com.obletix.ciapp.ui.root.NCRootFragment
import com.obletix.ciapp.ui.styleguide.NCStyleGuide
import com.obletix.mobile.businesslogic.manager.LBAnalyticsManager
import com.obletix.mobile.manager.LMManagerFactory
import com.obletix.mobile.manager.util.LMClassUtils
import com.obletix.mobile.tracking.UserActionTracking
import com.obletix.mobile.ui.templates.fragment.LUBaseFragment
import com.obletix.mobile.ui.templates.fragment.LULegendFragment
import ly.count.android.api.Countly
import oldservers.OldServers
import org.junit.Assert.assertFalse
import org.junit.rules.ExternalResource
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/**
 * The older app's host for tests: NCActivity started as the geo-offer notification's intent starts it,
 * in a fresh process, beside the older servers' replacements, and a user's taps on its screens.
 */
object OldAppHost {
    val app get() = RuntimeEnvironment.getApplication()

    /** A test's run of the older app: a new process beside the older servers' replacements, which stop after it. */
    class Process : ExternalResource() {
        lateinit var servers: OldServers
        override fun before() {
            newProcess()
            servers = oldServers()
        }
        override fun after() = servers.stop()
    }

    /** Android starts each program in a new process: the factories, the analytics, the user-action tracking and the configured classes are per process. */
    fun newProcess() {
        cancelLocationTimeout()
        for ((type, field) in listOf(LMManagerFactory::class.java to "mInstance", NCManagerFactory::class.java to "sInstance",
                LBAnalyticsManager::class.java to "sInstance", NCStyleGuide::class.java to "mSharedInstance",
                NCTrackingUtils::class.java to "sTrackingManager", UserActionTracking::class.java to "mInstance")) {
            type.getDeclaredField(field).apply { isAccessible = true }.set(null, null)
        }
        (LMClassUtils::class.java.getDeclaredField("sClassTypeCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        Countly.sharedInstance().halt()
    }

    /** The older servers' replacements on the settings' port, as the start runs them. */
    fun oldServers(): OldServers = startOldServers()

    /** The navigation the debug settings pick (`mobile.ui.navigation`). */
    fun navigation(type: Class<*>) {
        app.getSharedPreferences("debugconfig", Context.MODE_PRIVATE).edit().putString("mobile.ui.navigation", type.name).commit()
    }

    /** [notificationType]: the extra of the geo-offer notification's intent (NCGeoOfferNotificationManager). */
    fun start(notificationType: String? = null): ActivityController<NCActivity> {
        val intent = Intent(app, NCActivity::class.java).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            .putExtra("intent.extra.key.notification.type", notificationType)
        val controller = Robolectric.buildActivity(NCActivity::class.java, intent).setup()
        // on a first start the older releases' data are migrated first, on a background task
        val until = System.currentTimeMillis() + 30_000
        do {
            idle()
            Thread.sleep(10)
        } while (controller.get().shown() is NCMigrationFragment && System.currentTimeMillis() < until)
        return controller
    }

    /** The geo-offer notification opens the nearby section, which the ZurbRedo navigation holds. */
    fun startFromTheNearbyNotification(): NCActivity {
        navigation(NCNavigationZurbRedoFragment::class.java)
        return start("intent.extra.value.notification.type.nearby").get().pastFirstRun()
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    fun config(key: String) = LMManagerFactory.getInstance().configurationManager.getStringValueForKey(key)

    /** The device's Back key, pressed and released, as a user presses it. */
    fun back(activity: NCActivity) {
        pressBack(activity)
        idle()
    }

    /** Runs the main looper until the screen shows [text] (answers of the servers come back on it). */
    fun NCActivity.waitFor(text: String) = until { idle(); texts().any { it.contains(text) } }

    /** The texts shown in every window, or under [root]. */
    fun NCActivity.texts(root: View? = null) = (root?.tree() ?: views()).filter { it is TextView && it.isShown }.map { (it as TextView).text.toString() }.toList()

    /** The top screen reads: no shown text lies over another or under a view drawn after it with a background, a shown button has its word and a field its hint. */
    fun NCActivity.assertReadable() {
        val navigation = (shown() as NCRootFragment).navigationFragment
        // with no section open, the screen is the navigation (the Eggo home)
        val root = (if (navigation.fragmentInContentArea == null) navigation else top()).view!!
        val shown = root.tree().filterIsInstance<TextView>().filter { it.isShown }.toList()
        shown.forEach { assertFalse("${it.javaClass.simpleName} with no word", it is Button && it.text.isBlank() || it is EditText && it.hint.isNullOrBlank()) }
        val at = shown.filter { it.text.isNotBlank() }.mapNotNull { view -> Rect().takeIf { view.getGlobalVisibleRect(it) }?.let { view to it } }
        for ((a, ra) in at) for ((b, rb) in at) assertFalse("'${a.text}' lies over '${b.text}'", a !== b && Rect.intersects(ra, rb))
        for ((a, ra) in at) generateSequence<View>(a) { it.parent as? View }.takeWhile { it !== root }.forEach { child ->
            val parent = child.parent as ViewGroup
            for (i in parent.indexOfChild(child) + 1 until parent.childCount) parent.getChildAt(i).let { b ->
                assertFalse("'${a.text}' lies under ${b.javaClass.simpleName}", b.isShown && b.background != null && Rect().let { b.getGlobalVisibleRect(it) && Rect.intersects(ra, it) })
            }
        }
    }

    /** The views of every window shown (the activity's, dialogs', popups'), topmost first. */
    fun views(): Sequence<View> = windows().asSequence().flatMap { it.tree() }

    /** The shown view of the type, topmost window first. */
    inline fun <reified T : View> shown(): T = views().filterIsInstance<T>().first { it.isShown }

    /** Tutorial: next, next, done; terms: accept. */
    fun NCActivity.pastFirstRun() = apply {
        click(R.id.next)
        click(R.id.next)
        click(R.id.done)
        click(R.id.button_accept)
    }

    fun openSettings() = start().get().pastFirstRun().apply { tap(R.string.nc_navigation_oldschool_fragment_tab_settings) }

    fun NCActivity.shown(): Fragment? = supportFragmentManager.findFragmentById(android.R.id.content)

    fun NCActivity.top(): LUBaseFragment {
        return ((shown() as NCRootFragment).navigationFragment.fragmentInContentArea as LULegendFragment).topFragment
    }

    /** The fragment a tabbed section shows under its selected tab. */
    fun NCActivity.hosted() = top().childFragmentManager.findFragmentByTag("hosted.fragment.tag")

    fun <T : View> NCActivity.view(id: Int): T = findViewById<T>(id)!!

    fun NCActivity.click(id: Int) {
        view<View>(id).performClick()
        idle()
    }

    /** On the log-in screen shown: the user's address and password, then Log in (the accounts' replacement answers). */
    fun NCActivity.logIn(email: String, password: String) {
        view<android.widget.EditText>(R.id.login_email).setText(email)
        view<android.widget.EditText>(R.id.login_password).setText(password)
        click(R.id.login_button)
    }

    fun View.tree(): Sequence<View> = sequence {
        yield(this@tree)
        if (this@tree is ViewGroup) for (i in 0 until childCount) yieldAll(getChildAt(i).tree())
    }

    inline fun <reified T : View> NCActivity.find(): T = window.decorView.tree().filterIsInstance<T>().first()

    fun labelled(text: String): View = views().filter { it is TextView && it.isShown && it.text.toString() == text }
        .let { found -> found.firstOrNull { tappable(it) } ?: found.first() }

    /** Taps the tab, button or row that shows the text. */
    fun NCActivity.tap(text: String) {
        tapView(labelled(text))
        idle()
    }

    fun NCActivity.tap(text: Int) = tap(getString(text))

    /** Taps the list row that shows the text. */
    fun NCActivity.tapRow(text: Int) {
        var row = labelled(getString(text))
        while (row.parent !is ListView) row = row.parent as View
        val list = row.parent as ListView
        val position = list.getPositionForView(row)
        list.performItemClick(row, position, list.adapter.getItemId(position))
        idle()
    }

    /** Touches (down, up) the list row that shows the text: choosers read the touch, not the click. */
    fun touchRow(text: String) {
        var row = labelled(text)
        while (row.parent !is ListView) row = row.parent as View
        val at = android.graphics.Rect().also { row.getGlobalVisibleRect(it) }
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            val event = MotionEvent.obtain(0, 0, action, at.exactCenterX(), at.exactCenterY(), 0)
            (row.parent as View).dispatchTouchEvent(event)
            event.recycle()
        }
        idle()
    }
}
