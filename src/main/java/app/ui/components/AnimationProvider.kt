/*
 * Lets a component hand out the view that should be animated.
 */
package app.ui.components

import android.view.View

interface AnimationProvider {
    fun getAnimationView(): View
}
