package com.obletix.ciapp.redeem

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.storage.PreferenceStorage
import com.bluelinelabs.conductor.Controller
import com.obletix.ciapp.MainActivity
import com.obletix.ciapp.MainController
import com.obletix.ciapp.R
import com.obletix.ciapp.start.until
import org.koin.core.context.KoinContextHandler
import org.robolectric.Robolectric
import org.robolectric.util.ReflectionHelpers
import android.content.Intent
import android.net.Uri
import org.robolectric.android.controller.ActivityController
import android.graphics.Color
import androidx.core.graphics.ColorUtils
import com.google.android.material.button.MaterialButton
import org.junit.Assert.assertTrue

/**
 * The program as a returning user starts it: the launcher activity (the welcome screen already
 * seen), then a tap on the bottom navigation's [tab]. The screens' tests reach their screens from here.
 */
fun startOnTab(tab: Int = R.id.navigation_rebates): MainActivity {
    KoinContextHandler.get().get<PreferenceStorage>().put("Welcome.Screen.Displayed.Bool", true)
    started = Robolectric.buildActivity(MainActivity::class.java).setup()
    val activity = started!!.get()
    activity.await("the first tab") { activity.shownTab(R.id.navigation_rebates) }
    if (tab != R.id.navigation_rebates) activity.selectTab(tab)
    return activity
}

/** Sends [uri] to the running app as a VIEW intent, as the system does with a link (ActivityController.newIntent). */
fun MainActivity.openLink(uri: String) {
    ReflectionHelpers.callInstanceMethod<Unit>(this, "onNewIntent", ReflectionHelpers.ClassParameter(Intent::class.java, Intent(Intent.ACTION_VIEW, Uri.parse(uri))))
}
/** The activity [startOnTab] started last, which a test may close (its screens' streams end with it). */
var started: ActivityController<MainActivity>? = null

/** Taps [tab] in the bottom navigation and waits for its screen. */
fun MainActivity.selectTab(tab: Int) {
    findViewById<View>(tab)!!.performClick()
    await("tab $tab") { shownTab(tab) }
}

private val MainActivity.main get() = router.backstack.first().controller as MainController

/** The screen of [tab] once that tab is selected, its screen attached and the other tabs' screens gone. */
private fun MainActivity.shownTab(tab: Int) = main.takeIf { it.currentSelectedItemId == tab }?.routers?.let { routers ->
    val screens = (0 until routers.size()).associate { routers.keyAt(it) to routers.valueAt(it).backstack.lastOrNull()?.controller }
    screens[tab]?.takeIf { it.isAttached && screens.all { (id, screen) -> id == tab || screen?.isAttached != true } }
}

/** The selected tab's router, which the tab's screens push onto. */
val MainActivity.tabRouter get() = main.let { it.routers[it.currentSelectedItemId!!] }

/** The top screen of the selected tab. */
val MainActivity.screen: Controller get() = tabRouter.backstack.last().controller

/** Waits (main looper and clock running, 30 s at most) for [find] to give a value. */
fun <T : Any> MainActivity.await(what: String, find: () -> T?): T {
    var found: T? = null
    try {
        until { find().also { found = it } != null }
    } catch (timeout: IllegalStateException) {
        throw AssertionError("not shown: $what; the screen shows ${texts()}")
    }
    return found!!
}

/** The shown views of type [V] under [root]. */
inline fun <reified V : View> shownViews(root: View): List<V> = shownViews(root, V::class.java)

fun <V : View> shownViews(root: View, type: Class<V>): List<V> = when {
    !root.isShown -> emptyList()
    else -> listOfNotNull(root.takeIf(type::isInstance)?.let(type::cast)) +
        ((root as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { shownViews(group.getChildAt(it), type) } } ?: emptyList())
}

/** The texts the screen shows. */
fun MainActivity.texts(): List<String> = shownViews<TextView>(window.decorView).map { it.text.toString() }.filter { it.isNotBlank() }

/** Waits for a shown text view with [text]. */
fun MainActivity.awaitText(text: String): TextView =
    await("\"$text\"") { shownViews<TextView>(window.decorView).firstOrNull { it.text.toString() == text } }

/**
 * Text that reads [parts] in turn, each apart from the next: a space, and marks at most, between them (no word glued
 * to its value, no separator that reads as words). A part is a text, or a [Regex] (a date's digits).
 */
fun apart(vararg parts: Any) = Regex(parts.joinToString("[\\s\\p{P}\\p{S}]*\\s[\\s\\p{P}\\p{S}]*") { (it as? Regex)?.pattern ?: Regex.escape("$it") })

/** Taps [view] as a finger does: the view itself, or the nearest ancestor, that takes clicks gets it. */
fun tap(view: View) {
    var target: View? = view
    while (target != null && !target.hasOnClickListeners()) target = target.parent as? View
    (target ?: view).performClick()
}

/**
 * A finger's tap at ([x], [y]) of [view], its centre unless told: a down and an up at that point of the window,
 * which hands them to whatever view is there, as the screen does.
 */
@JvmOverloads
fun touch(view: View, x: Float = view.width / 2f, y: Float = view.height / 2f) {
    val at = IntArray(2).also(view::getLocationInWindow)
    val down = SystemClock.uptimeMillis()
    for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
        val event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, at[0] + x, at[1] + y, 0)
        view.rootView.dispatchTouchEvent(event)
        event.recycle()
    }
}

/** A finger's tap on the link that reads [link] in the shown [view]. */
fun touchLink(view: TextView, link: String) {
    val at = view.text.indexOf(link) + link.length / 2
    val line = view.layout.getLineForOffset(at)
    touch(view, view.totalPaddingLeft + view.layout.getPrimaryHorizontal(at) - view.scrollX,
        view.totalPaddingTop + (view.layout.getLineTop(line) + view.layout.getLineBottom(line)) / 2f - view.scrollY)
}

/** The shown view with [id] in the nearest ancestor of the text [text] that holds one, e.g. the activate button of an offer's cell. */
fun MainActivity.awaitViewBeside(text: String, id: Int): View = await("view $id beside \"$text\"") {
    var parent = shownViews<TextView>(window.decorView).firstOrNull { it.text.toString() == text }?.parent as? View
    while (parent != null && parent.findViewById<View>(id)?.isShown != true) parent = parent.parent as? View
    parent?.findViewById<View>(id)
}

/** The controller under [flow] (itself, or a step of its child routers, at any depth) that [match] accepts. */
fun findIn(flow: Controller, match: (Controller) -> Boolean): Controller? =
    if (match(flow)) flow else flow.childRouters.flatMap { it.backstack }.firstNotNullOfOrNull { findIn(it.controller, match) }

/** Fails unless [button]'s word reads on its fill (over the white screen): their contrast is at least WCAG's 3:1 (large text, controls). */
fun assertWordReads(button: MaterialButton) {
    val fill = ColorUtils.compositeColors(button.backgroundTintList!!.getColorForState(button.drawableState, 0), Color.WHITE)
    val contrast = ColorUtils.calculateContrast(button.currentTextColor, fill)
    assertTrue("'${button.text}' on its button: contrast %.2f".format(contrast), contrast >= 3)
}
