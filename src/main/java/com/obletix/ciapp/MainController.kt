/*
 * Hosts a bottom navigation bar with three tabs, each given its own container and child router in
 * onCreateView. Selecting a tab adds its container to the root view, then either sets a fresh root
 * controller or rebinds the one kept from before. It fades the previous tab out and takes its
 * controller views off screen, but keeps that router's backstack. Re-tapping the current tab pops
 * it to its root, or scrolls the root list to the top. currentSelectedItemId holds the selection
 * across these calls, and onDestroyView resets it so onAttach sets the tab up again for a new
 * view.
 */
package com.obletix.ciapp

import android.content.res.ColorStateList
import android.os.Bundle
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewPropertyAnimator
import app.ui.RecyclerViewProvider
import app.ui.binding.CommonControllerMainBinding
import app.ui.navigation.NavigationTab
import app.ui.text.animateAlpha
import app.ui.text.resolveColor
import com.bluelinelabs.conductor.ChangeHandlerFrameLayout
import com.bluelinelabs.conductor.Controller
import com.bluelinelabs.conductor.Router
import com.bluelinelabs.conductor.RouterTransaction
import com.obletix.ciapp.common.logger.QLog
import com.obletix.ciapp.rebates.view.OffersController
import com.obletix.ciapp.redeem.view.RetailersController
import com.obletix.ciapp.shoppinglist.view.ShoppingListController
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.jakewharton.rxbinding4.view.layoutChanges
import io.reactivex.rxjava3.disposables.Disposable

class MainController : Controller(), BottomNavigationView.OnNavigationItemSelectedListener {

    /**
     * One child router per tab, keyed by the tab's navigation id and filled in onCreateView.
     */
    val routers = SparseArray<Router>()
    /**
     * Same keys as routers; a container sits in binding.root only from its selection until its
     * fade-out finishes.
     */
    private val containers = SparseArray<ChangeHandlerFrameLayout>()

    /**
     * The linked map keeps insertion order; each value's second item is a constructor reference
     * that makes a new root controller for that tab.
     */
    private val tabInfos = linkedMapOf<Int, Pair<NavigationTab, () -> Controller>>(
            NavigationTab.Rebates.navigationId to (NavigationTab.Rebates to ::OffersController),
            NavigationTab.ShoppingList.navigationId to (NavigationTab.ShoppingList to ::ShoppingListController),
            NavigationTab.Redeem.navigationId to (NavigationTab.Redeem to ::RetailersController)
    )

    /**
     * Null until the first selection for the current view has been handled; compared with the new
     * id to detect a re-tap of the same tab.
     */
    var currentSelectedItemId: Int? = null

    /**
     * Waits for the first layout with a nonzero height; any earlier wait is disposed first, so
     * only the latest request applies.
     */
    private var visibilityDisposable: Disposable? = null
    private var navAnimator: ViewPropertyAnimator? = null

    lateinit var binding: CommonControllerMainBinding

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedViewState: Bundle?): View {
        binding = CommonControllerMainBinding.inflate(inflater, container, false)

        // Containers get the tab id as their view id but are not added to the root here; that
        // happens when the tab is selected.
        tabInfos.entries.forEach { (id, _) ->
            val layout = ChangeHandlerFrameLayout(inflater.context).apply {
                layoutParams = ViewGroup.LayoutParams(MATCH_PARENT, MATCH_PARENT)
                // Inside apply, a bare id would be the lambda's map key, so this.id is needed to
                // set the view id.
                this.id = id
            }

            containers.put(id, layout)
            routers.put(id, getChildRouter(layout))
        }

        binding.bottomNav.setOnNavigationItemSelectedListener(this)

        return binding.root
    }

    override fun onAttach(view: View) {
        // After onDestroyView the stored id is null and differs from the bar's, so the bar's own
        // id is reassigned, which goes through the selection listener and sets the tab up for the
        // new view.
        if (currentSelectedItemId != binding.bottomNav.selectedItemId) {
            binding.bottomNav.selectedItemId = binding.bottomNav.selectedItemId
        }
    }

    override fun onDestroyView(view: View) {
        super.onDestroyView(view)
        // A null id makes the next selection count as the first, so its container is shown at once
        // instead of cross-fading.
        currentSelectedItemId = null
    }

    /**
     * If Rebates is already the current tab, this takes the re-tap path and pops to root or
     * scrolls to the top.
     */
    fun selectRebatesTab() {
        setBottomNavVisible(true, true)

        binding.bottomNav.selectedItemId = R.id.navigation_rebates
    }

    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        val previousSelectedId = currentSelectedItemId
        currentSelectedItemId = item.itemId

        val currentRouter = routers[currentSelectedItemId!!]

        // For example, a backstack of 3 pops to its root, while a backstack of 1 scrolls the
        // root's list to position 0.
        if (previousSelectedId == currentSelectedItemId) {
            if (currentRouter.backstackSize > 1) {
                QLog.logDebug("Controller") { "Same tab tapped, pop to root" }
                currentRouter.popToRoot()
            } else {
                QLog.logDebug("Controller") { "Same tab tapped on root, scroll to top" }

                // The earlier selection of this tab set its root and the size is 1 here, so last()
                // is that root.
                val controller = currentRouter.backstack.last().controller

                if (controller is RecyclerViewProvider) {
                    controller.recyclerView.smoothScrollToPosition(0)
                }
            }

            return true
        }

        // Checked icons and labels take the new tab's accent colours, and unchecked ones take
        // fixed colour resources.
        val selectedTab = tabInfos[item.itemId]!!.first
        with(binding.bottomNav) {
            itemIconTintList = createStateList(
                    android.R.attr.state_checked to resolveColor(selectedTab.accentColor, applicationContext!!),
                    -android.R.attr.state_checked to applicationContext!!.getColor(R.color.colorBDB6AD)
            )

            itemTextColor = createStateList(
                    android.R.attr.state_checked to resolveColor(selectedTab.accentHighContrastColor, applicationContext!!),
                    -android.R.attr.state_checked to applicationContext!!.getColor(R.color.color494746)
            )
        }

        val currentItemId = currentSelectedItemId!!
        val nextContainer = containers[currentItemId]

        // Adding a view that already has a parent throws, so the container is added only while
        // detached.
        if (containers[currentSelectedItemId!!].parent == null) {
            binding.root.addView(containers[currentSelectedItemId!!])
        }

        // The first visit sets a new root; later visits find the kept backstack and let
        // rebindIfNeeded reattach the controllers marked in the fade-out callback.
        if (!currentRouter.hasRootController()) {
            QLog.logDebug("Controller") { "New fresh controller $currentSelectedItemId" }

            val rootTransaction = tabInfos[currentSelectedItemId!!]!!.run { RouterTransaction.with(second()) }

            currentRouter.setRoot(rootTransaction)
        } else {
            QLog.logDebug("Controller") { "Restore controller $currentSelectedItemId" }

            currentRouter.rebindIfNeeded()
        }

        // Re-taps returned above, so here either this is the first selection (shown at once) or
        // the tab changed (200 ms cross-fade).
        if (previousSelectedId == null || previousSelectedId != currentItemId) {
            if (previousSelectedId != null) {
                val previousContainer = containers[previousSelectedId]

                // Once faded, the shown controllers are marked to attach again, and their views
                // and the container are removed; the router keeps its backstack for a later visit.
                previousContainer.animateAlpha(0F, 200L) {
                    val previousRouter = routers[previousSelectedId]
                    markControllersNeedAttach(previousRouter)
                    previousRouter.removeAllControllers()
                    previousContainer.removeAllViews()
                    binding.root.removeView(previousContainer)

                }

                // Starting at alpha 0, the new container fades in over the same 200 ms as the old
                // one fades out.
                nextContainer.alpha = 0F
                nextContainer.animateAlpha(1F, 200L)
            } else {
                nextContainer.visibility = View.VISIBLE
                nextContainer.alpha = 1F
            }
        }

        return true
    }

    /**
     * Visible slides to translationY 0, and hidden slides down by the bar's own height (for
     * example 56 px gives 56F); needFullAnimation false makes the duration 0 so it jumps.
     */
    fun setBottomNavVisible(visible: Boolean, needFullAnimation: Boolean) {
        // A height of 0 means not laid out yet, so hiding would not move it; the call is retried
        // once, on the first later layout with a nonzero height.
        if (binding.bottomNav.height == 0) {
            visibilityDisposable?.dispose()
            visibilityDisposable = binding.bottomNav.layoutChanges()
                    .filter { binding.bottomNav.height != 0 }
                    .take(1)
                    .subscribe { setBottomNavVisible(visible, needFullAnimation) }

            return
        }

        // Cancelling a running slide keeps two animations from fighting over translationY.
        navAnimator?.cancel()

        val destinationY = if (visible) 0F else binding.bottomNav.height.toFloat()

        navAnimator = binding.bottomNav
                .animate()
                .translationY(destinationY)
                .setDuration(if (needFullAnimation) 200L else 0L)

        navAnimator?.start()
    }

    // Marks every shown (attached) controller of the router, and of its child routers, as needing attach;
    // one under another screen stays unmarked, or rebindIfNeeded() would attach it over the screen above
    private fun markControllersNeedAttach(router: Router) {
        // Only attached controllers are marked; a controller under another screen stays unmarked.
        router.backstack.filter { it.controller.isAttached }.forEach {
            val controller = it.controller

            // setNeedsAttach is private to the base Controller class, so look it up there
            var controllerClass: Class<*> = controller.javaClass
            // Walks up the superclass chain until the class whose simple name is Controller, where
            // setNeedsAttach is declared.
            while (controllerClass.simpleName != "Controller") {
                controllerClass = controllerClass.superclass!!
            }
            val attachMethod = controllerClass.getDeclaredMethod("setNeedsAttach", Boolean::class.javaPrimitiveType)
            attachMethod.isAccessible = true
            attachMethod.invoke(controller, true)

            // Child routers are marked recursively so nested screens come back as well.
            controller.childRouters.forEach { markControllersNeedAttach(it) }
        }
    }
}

/**
 * Takes every controller's view of the router out of its parent. The backstack stays, so
 * rebindIfNeeded() attaches the shown ones again (they are marked as needing attach first).
 */
private fun Router.removeAllControllers() = backstack.forEach { transaction ->
    transaction.controller.view?.let { (it.parent as? ViewGroup)?.removeView(it) }
}

/**
 * A colour state list from (state, colour) pairs, first match wins; a negative state matches the
 * state's absence.
 */
private fun createStateList(vararg states: Pair<Int, Int>) =
    ColorStateList(states.map { intArrayOf(it.first) }.toTypedArray(), states.map { it.second }.toIntArray())
