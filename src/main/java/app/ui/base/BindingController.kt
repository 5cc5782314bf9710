/*
 * Builds each controller's view as a vertical LinearLayout: an optional toolbar, the inflated view
 * binding filling the remaining height, and a spacer sized to the parent MainController's bottom
 * navigation. The binding and toolbar exist only between onCreateView and onDestroyView, so their
 * accessors throw outside that window. Context is tracked through onContextAvailable and
 * onContextUnavailable. Bottom navigation visibility is pushed to the parent on attach and again
 * when a non-push change brings this controller back in. Subclasses hook in through onViewBound.
 */
package app.ui.base

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.viewbinding.ViewBinding
import app.ui.components.ToolbarView
import app.ui.support.conductor.lifecycle.LifecycleHelper
import com.bluelinelabs.conductor.Controller
import com.bluelinelabs.conductor.ControllerChangeHandler
import com.bluelinelabs.conductor.ControllerChangeType
import com.obletix.ciapp.MainController
import com.obletix.ciapp.R
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.jakewharton.rxbinding4.view.layoutChanges
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.functions.Consumer
import io.reactivex.rxjava3.functions.Predicate

/**
 * inflateFunc is called with the container and false, so the returned root is not attached to the
 * container; onCreateView adds it to its own layout instead.
 */
abstract class BindingController<B: ViewBinding>(
    bundle: Bundle? = null,
    private val inflateFunc: (LayoutInflater, ViewGroup?, Boolean) -> B) : Controller(bundle) {

    /**
     * Set in onContextAvailable and cleared in onContextUnavailable, so it is null whenever the
     * controller has no context.
     */
    protected var context: Context? = null

    private var _binding: B? = null
    private var _toolbar: ToolbarView? = null
    private var bottomNavDisposable: Disposable? = null

    internal val helper = LifecycleHelper(this)

    /** Ends subscriptions when the controller leaves the state they were made in. */
    val scopeProvider: autodispose2.ScopeProvider get() = helper

    /**
     * Throws a NullPointerException if read before onCreateView or after onDestroyView.
     */
    val binding: B get() = _binding!!
    open val isBottomNavEnabled = true
    open val isToolbarEnabled = true
    /**
     * Only assigned when isToolbarEnabled is true, so reading it with the toolbar disabled throws.
     */
    val toolbar: ToolbarView get() = _toolbar!!

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedViewState: Bundle?): View {
        val layout = LinearLayout(inflater.context).apply {
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT)
            orientation = LinearLayout.VERTICAL
        }

        _binding = inflateFunc(inflater, container, false)
        // Height 0 with weight 1 gives the content all vertical space left over after the toolbar
        // and spacer.
        val contentLp = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0).apply {
            weight = 1f
        }

        if(isToolbarEnabled) {
            _toolbar = ToolbarView(inflater.context)
            // The back icon and its handler are set only when the router's backstack is non-empty;
            // a click delegates to router.handleBack().
            if (router.backstackSize > 0) {
                _toolbar?.setNavigationIcon(R.drawable.ic_toolbar_back)
                _toolbar?.setNavigationOnClickListener {
                    router.handleBack()
                }
            }
            layout.addView(_toolbar)
        }

        layout.addView(binding.root, contentLp)

        // Null when the parent is not a MainController or its binding is absent, in which case no
        // spacer is added.
        val bottomNav = (parentController as? MainController)?.binding?.bottomNav
        if(isBottomNavEnabled && bottomNav != null) {
            // The spacer reserves room under the content for the bottom navigation, starting from
            // its current height.
            val spacer = View(context).apply {
                layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, bottomNav.height)
            }

            // The bottom navigation has not been laid out yet, so size the spacer once it has a height
            if(bottomNav.height == 0) {
                // layoutChanges emits on each layout pass; the predicate drops events while the
                // height is still 0 and the consumer copies the height onto the spacer, e.g. 56px
                // once laid out. The subscription is kept so onDestroyView can dispose it.
                bottomNavDisposable = bottomNav.layoutChanges().filter(ToolbarHeightPredicate(bottomNav)).subscribe(ToolbarHeightConsumer(spacer, bottomNav))
            }

            layout.addView(spacer)
        }
        // Runs before the view is returned, so binding and toolbar are already valid inside
        // onViewBound.
        onViewBound(layout)
        return layout

    }

    /** Called once the binding and toolbar of a new view are in place. */
    open fun onViewBound(view: View) {
    }

    override fun onAttach(view: View) {
        updateBottomNav()
    }

    /**
     * Disposing first stops the layout listener from writing into the spacer of a destroyed view;
     * clearing the fields makes binding and toolbar throw until the next onCreateView.
     */
    override fun onDestroyView(view: View) {
        bottomNavDisposable?.dispose()
        bottomNavDisposable = null
        _binding = null
        _toolbar = null
    }

    override fun onContextUnavailable() {
        context = null
    }

    fun updateBottomNav() {
        // Only the controller on top of the router's backstack changes visibility, so a controller
        // lower in the stack does not override the visible one.
        if(router.backstack.last().controller == this) {
            (parentController as? MainController)?.setBottomNavVisible(isBottomNavEnabled, true)
        }
    }

    override fun onChangeEnded(changeHandler: ControllerChangeHandler, changeType: ControllerChangeType) {
        // Covers changes that bring this controller in without a push, such as a pop returning to
        // it.
        if(!changeType.isPush && changeType.isEnter) {
            updateBottomNav()
        }
    }

    override fun onContextAvailable(context: Context) {
        this.context = context
    }

    /**
     * Passes layout events only once the bottom navigation has a nonzero height; the event value
     * is ignored.
     */
    internal class ToolbarHeightPredicate(private val bottomNav: BottomNavigationView) : Predicate<Any> {
        override fun test(t: Any): Boolean {
            return bottomNav.height != 0
        }
    }

    /**
     * Copies the bottom navigation's current height onto the spacer's layout params, ignoring the
     * event value.
     */
    internal class ToolbarHeightConsumer(private val spacer: View, private val bottomNav: BottomNavigationView) : Consumer<Any> {
        override fun accept(t: Any) {
            spacer.layoutParams.height = bottomNav.height
        }
    }
}
