/*
 * Vertical, centered container that pairs a control view with a content view. attachContent moves
 * both views in, hides the content and subscribes to the control's clicks. Each click flips the
 * state, rotates the control's animation view and fades the content in or out over 300 ms.
 */
package com.obletix.ciapp.ui.molecules

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import app.ui.components.AnimationProvider
import app.ui.text.animateAlpha
import com.jakewharton.rxbinding4.view.clicks

class ExpandableView: LinearLayout {

    enum class State {
        COLLAPSED, EXPANDED
    }

    private var state = State.COLLAPSED

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER
    }

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    fun <T> attachContent(expansionControlView: T, contentView: View) where T: View, T: AnimationProvider {

        // Only the first call has any effect; later calls return without attaching anything.
        if(childCount > 0) return

        // A view can have only one parent, and addView throws if it already has one, so both views
        // are detached from any earlier LinearLayout first.
        if (expansionControlView.parent is LinearLayout) {
            (expansionControlView.parent as LinearLayout).removeView(expansionControlView)
        }

        if (contentView.parent is LinearLayout) {
            (contentView.parent as LinearLayout).removeView(contentView)
        }

        addView(expansionControlView)
        addView(contentView)

        // Starts hidden to match the initial COLLAPSED state.
        contentView.alpha = 0F
        contentView.visibility = View.GONE

        expansionControlView.clicks()
                .subscribe {
                    val v = expansionControlView.getAnimationView()

                    when (state) {
                        State.COLLAPSED -> {
                            state = State.EXPANDED
                            // Clearing the listener drops any listener left on the view's reused
                            // animator by an earlier animation.
                            v?.animate()
                                    ?.rotation(-180F)
                                    ?.setDuration(300)
                                    ?.setListener(null)

                            // Made visible before the fade-in, since a GONE view is not drawn.
                            contentView.visibility = View.VISIBLE
                            contentView.animateAlpha(1F, 300)
                        }
                        State.EXPANDED -> {
                            state = State.COLLAPSED

                            v?.animate()
                                    ?.rotation(0F)
                                    ?.setDuration(300)
                                    ?.setListener(null)

                            // GONE is set in the callback passed to animateAlpha rather than right
                            // away, so the content stays drawn while it fades.
                            contentView.animateAlpha(0F, 300) { contentView.visibility = View.GONE }
                        }
                    }
                }
    }
}
