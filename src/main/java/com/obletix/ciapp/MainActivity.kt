/*
 * Hosts a Conductor router for the activity's content and, when no navigation was restored, starts
 * it at either the welcome screen or the main screen depending on a stored flag. Deep links from
 * the launching intent and from later intents are routed into the main controller, which resets
 * its tabs, picks a bottom-nav tab from the link's section and hands the link to that tab's top
 * controller. Permission results are posted as events, and activity results go to the Facebook
 * auth handler.
 */
package com.obletix.ciapp

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import app.dashboard.events.ActivateOfferEvents
import app.dashboard.events.PushEvent
import app.deeplink.model.Section
import app.facebook.FacebookAuthApi
import app.storage.PreferenceStorage
import com.bluelinelabs.conductor.Conductor
import com.bluelinelabs.conductor.Router
import com.bluelinelabs.conductor.RouterTransaction
import com.obletix.ciapp.common.deeplink.model.DeepLinkModel
import com.obletix.ciapp.common.extensions.extractDeepLink
import com.obletix.ciapp.common.extensions.processDeepLink
import com.obletix.ciapp.common.logger.QLog
import com.obletix.ciapp.databinding.ActivityMainBinding
import com.obletix.ciapp.welcome.view.WelcomeController
import org.koin.core.context.KoinContextHandler

class MainActivity : AppCompatActivity() {

    /**
     * Resolved from the global Koin context on first access; LazyThreadSafetyMode.NONE does no
     * locking, so these delegates assume access from a single thread.
     */
    private val permissionDispatcher: ActivateOfferEvents by lazy(LazyThreadSafetyMode.NONE) {
        KoinContextHandler.get().get<ActivateOfferEvents>()
    }
    private val preferences: PreferenceStorage by lazy(LazyThreadSafetyMode.NONE) {
        KoinContextHandler.get().get<PreferenceStorage>()
    }

    private val activityResultHandler: FacebookAuthApi by lazy(LazyThreadSafetyMode.NONE) {
        KoinContextHandler.get().get<FacebookAuthApi>()
    }

    /**
     * Assigned in onCreate; onBackPressed and processDeepLink read it, so calling them before
     * onCreate would throw UninitializedPropertyAccessException.
     */
    lateinit var router: Router

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)

        router = Conductor.attachRouter(this, binding.controllerContainer, savedInstanceState)
        // Conductor restores the backstack from savedInstanceState, so the root is set only on a
        // fresh start; setting it again would wipe restored navigation.
        if (!router.hasRootController()) {
            // The flag defaults to false, so a first launch with nothing stored shows
            // WelcomeController.
            if (preferences.getWithDefault("Welcome.Screen.Displayed.Bool", Boolean::class.java, false)) {
                router.setRoot(RouterTransaction.with(MainController()).tag("main"))
            } else {
                router.setRoot(RouterTransaction.with(WelcomeController()).tag("welcome"))
            }
        }

        // Runs after the root is set; while WelcomeController is on top, processDeepLink logs a
        // warning and drops the link.
        intent?.extractDeepLink()?.also { processDeepLink(it) }

    }

    override fun onBackPressed() {
        // handleBack returns false when the router has nothing left to pop, and only then does the
        // activity's default back handling run.
        if (!router.handleBack()) {
            super.onBackPressed()
        }
    }

    fun processDeepLink(deepLink: DeepLinkModel) {
        QLog.logDebug("Activity") { "Processing deep link: deepLink=$deepLink" }

        // Only proceeds when the top of the activity router's backstack is a MainController;
        // last() would throw on an empty backstack.
        val mainController = router.backstack.last().controller as? MainController
        if (mainController == null) {
            QLog.logWarning("Activity") { "Deep link processing aborted - main controller not found: deepLink=$deepLink" }
            return
        }

        with(mainController) {
            QLog.logDebug("Controller") { "Processing deep link: deepLink=$deepLink" }

            // Reset every tab to its root before switching to the target section
            for (index in 0 until routers.size()) {
                routers.keyAt(index)
                // Each tab's own router is popped back to its root controller.
                routers.valueAt(index).popToRoot()
            }

            // The section from popSegment picks the tab; the same deepLink object is then
            // forwarded to that tab's controller.
            when (val section = deepLink.popSegment()) {
                is Section.Offers -> selectRebatesTab()
                is Section.ListPage -> {
                    setBottomNavVisible(true, true)
                    binding.bottomNav.selectedItemId = R.id.navigation_shoppinglist
                }
                is Section.Redeem -> {
                    setBottomNavVisible(true, true)
                    binding.bottomNav.selectedItemId = R.id.navigation_redeem
                }
                else -> {
                    QLog.logDebug("Controller") { "Unhandled deep link section: section=$section" }
                    // Inside with, this return leaves processDeepLink entirely, so unknown
                    // sections are never forwarded.
                    return
                }
            }

            // routers is looked up by the currently selected nav item id; the !! throws if that id
            // is null.
            val selectedRouter = routers[currentSelectedItemId!!]
            val controller = selectedRouter.backstack.lastOrNull()?.controller

            if (controller != null) {
                controller.processDeepLink(deepLink)
            } else {
                QLog.logWarning("Controller") { "Deep link processing aborted - no controller in selected tab: deepLink=$deepLink" }
            }
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)

        QLog.logDebug("Activity") { "New intent received: intent=$intent" }

        intent?.extractDeepLink()?.also { processDeepLink(it) }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        QLog.logDebug("Activity") {
            "Permission result received: " +
                    "requestCode=$requestCode, permissions=${permissions.joinToString(prefix = "", postfix = "")}, " +
                    "grantResults=${grantResults.joinToString(prefix = "[", postfix = "]")}"
        }

        // The arrays are copied into lists for the event, with this activity passed along as the
        // source.
        permissionDispatcher.post(PushEvent.PermissionResult(this, requestCode, permissions.toList(), grantResults.toList()))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every activity result reaches the Facebook handler, whatever its request code.
        activityResultHandler.onActivityResult(requestCode, resultCode, data)
    }

}
