/*
 * Lets a caller override only the Animator callbacks it needs, such as onAnimationEnd, and pass
 * the result wherever an Animator.AnimatorListener is expected.
 */
package com.velnemex.sdk.features.commons;

import android.animation.Animator;

/** An Animator.AnimatorListener whose callbacks do nothing unless overridden. */
public abstract class AnimatorListener implements Animator.AnimatorListener {

    @Override
    public void onAnimationStart(Animator animation) {
    }

    @Override
    public void onAnimationEnd(Animator animation) {
    }

    @Override
    public void onAnimationCancel(Animator animation) {
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }
}
