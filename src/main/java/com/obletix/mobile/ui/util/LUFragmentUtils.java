package com.obletix.mobile.ui.util;

import android.support.v4.app.Fragment;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import java.lang.reflect.Field;

/**
 * A collection of static utility methods for fragments.
 */
public class LUFragmentUtils {
    /**
     * Fallback duration, in milliseconds, used when the fragment's next animation cannot be read.
     */
    public static final int DEFAULT_CHILD_FRAGMENT_ANIMATION_DURATION = 500;

    /**
     * A function that should be called in {@link android.support.v4.app.Fragment#onCreateAnimation(int, boolean, int)} as part of a workaround
     * to fix flickering of a child fragment when the parent of that child fragment is removed.
     * <br>
     * Example for the child fragment where the flicker exists:
     * <code>
     *     @Override
     *     public Animation onCreateAnimation(final int transit, final boolean enter, final int nextAnim) {
     *         Animation animation = LUFragmentUtils.applyChildFragmentFlickerOnParentFragmentRemovalWorkaround(this, transit, enter, nextAnim);
     *         if (animation == null) {
     *            animation = super.onCreateAnimation(transit, enter, nextAnim);
     *         }
     *         return animation;
     *     }
     * </code>
     *
     * @param childFragment The fragment where the flicker should disappear.
     * @param transit In parameter of {@link android.support.v4.app.Fragment#onCreateAnimation(int, boolean, int).}
     * @param enter In parameter of {@link android.support.v4.app.Fragment#onCreateAnimation(int, boolean, int).}
     * @param nextAnim In parameter of {@link android.support.v4.app.Fragment#onCreateAnimation(int, boolean, int).}
     * @return An animation if there is an ancestor parent fragment that is being removed. If there is not an ancestor parent fragment that is being removed, the function returns null.
     */
    public static Animation applyChildFragmentFlickerOnParentFragmentRemovalWorkaround(final Fragment childFragment, final int transit, final boolean enter, final int nextAnim) {
        Animation animation = null;
        // Only a child that is not itself being removed is handled; a child on its own way out
        // keeps its normal animation.
        if (childFragment != null && !childFragment.isRemoving()) {
            final Fragment fragmentFound = findParentFragmentBeingRemoved(childFragment);
            // Applies only to the exit transition (enter is false). Enter animations are left to
            // the caller's default.
            if (!enter && fragmentFound != null && fragmentFound.isRemoving()) {
                // Alpha 1 to 1 changes nothing visually. It keeps the child fully drawn for as
                // long as the removed ancestor's exit animation runs, instead of letting it
                // disappear at once.
                animation = new AlphaAnimation(1.0f, 1.0f);
                final long duration = getNextAnimationDuration(fragmentFound);
                animation.setDuration(duration);
            }
        }
        return animation;
    }

    /**
     * Find the parent fragment that is being removed.
     * <br>
     * <b>Example</b>:
     * <code>
     * Activity
     *     └── Transaction single Stack
     *       ├── Fragment
     *       │   └── Child Fragment
     *       │       └── Child Fragment
     *       └── Fragment -> Will be removed
     *           └── Child Fragment
     * </code>
     * If {@code childFragment} is the child fragment of the fragment that will be removed, then that fragment is returned.
     * The passed fragment itself is never returned, only its ancestors are checked.
     *
     * @param childFragment The fragment whose ancestor parent fragment is being removed
     * @return A parent fragment that is being removed or {@code null}.
     */
    public static Fragment findParentFragmentBeingRemoved(final Fragment childFragment) {
        Fragment fragment = childFragment;
        Fragment result = null;
        // The first step moves to the parent, so the passed fragment is never returned. The
        // nearest removing ancestor wins, and the walk ends at the root with null.
        while (fragment != null) {
            fragment = fragment.getParentFragment();
            if (fragment != null && fragment.isRemoving()) {
                result = fragment;
                break;
            }
        }
        return result;
    }

    /**
     * Gets the duration of the next animation for the fragment
     *
     * @param fragment The fragment that you want to get the next animation's duration
     * @param defaultDuration The default duration of the animation
     * @return The duration of the next animation for the fragment or the passed default duration
     */
    public static long getNextAnimationDuration(final Fragment fragment, final long defaultDuration) {
        long duration = defaultDuration;
        try {
            // Attempt to get the resource ID of the next animation that
            // will be applied to the given fragment.
            final Field nextAnim = Fragment.class.getDeclaredField("mNextAnim");
            nextAnim.setAccessible(true);
            int anim = nextAnim.getInt(fragment);

            // A null activity or an unknown resource id also ends in the catch below.
            final Animation animation = AnimationUtils.loadAnimation(fragment.getActivity(), anim);
            if (animation != null) {
                duration = animation.getDuration();
            }
        } catch (Exception e) {
            // Do nothing and allow duration to remain the default duration
        }
        return duration;
    }

    /**
     * Gets the duration of the next animation for the fragment. This is a wrapper function that
     * passes in defaultDuration as {@link #DEFAULT_CHILD_FRAGMENT_ANIMATION_DURATION}
     *
     * @param fragment The fragment that you want to get the next animation's duration
     * @return the duration of the next animation for the fragment otherwise a default duration
     * @see #getNextAnimationDuration(Fragment, long)
     */
    public static long getNextAnimationDuration(final Fragment fragment) {
        return getNextAnimationDuration(fragment, DEFAULT_CHILD_FRAGMENT_ANIMATION_DURATION);
    }

}
