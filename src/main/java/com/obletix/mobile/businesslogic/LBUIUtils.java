package com.obletix.mobile.businesslogic;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.obletix.mobile.foundation.LFLog;
import com.obletix.mobile.manager.util.LMClassUtils;
import com.obletix.mobile.ui.templates.progress.LUProgressViewTemplate;

import java.lang.ref.WeakReference;

/**
 * This class is a collection of static functions to use in all UI related main deliverables.
 * This would be where utility methods that are part of the presentation business logic but need to be shared
 * can be stored.
 */
public class LBUIUtils {
    /**
     * Held weakly so this static field does not keep the view, and through it the activity, alive.
     * Access is guarded by the class lock of the synchronized methods.
     */
    static WeakReference<LUProgressViewTemplate> mProgressView;

    /**
     * This method will remove/hide the progress indicator view
     */
    public synchronized static void dismissProgressView() {
        if (mProgressView != null) {
            final LUProgressViewTemplate progressView = mProgressView.get();
            if (progressView != null) {
                removeProgressViewFromParent(progressView);
                mProgressView.clear();
                mProgressView = null;
            }
        }
    }

    private static void removeProgressViewFromParent(LUProgressViewTemplate progressView) {
        final ViewParent viewParent = progressView.getParent();
        if (viewParent instanceof ViewGroup) {
            final ViewGroup parent = (ViewGroup) viewParent;
            parent.removeView(progressView);
        }
    }

    /**
     * This will display the default progress indicator view in the given activity with a optional
     * text description to indicate what the progress is doing
     *
     * @param text     optional text to display
     * @param activity the activity to display the progress
     */
    public synchronized static void showProgressView(String text, FragmentActivity activity) {
        showProgressView("mobile.ui.progress", text, activity);
    }

    /**
     * This will display the progress view specified with the config key in the given activity with a
     * optional text description to indicate what the progress is doing
     *
     * @param configKey configuration key to be used to specify the class to be instantiated
     * @param text      optional text to display
     * @param activity  the context to display the progress
     */
    public synchronized static void showProgressView(final String configKey, String text, FragmentActivity activity) {
        // Remove any progress view that is already shown
        if (mProgressView != null) {
            // Only one progress view is tracked. Any previous one is removed before the new one is
            // shown, even when activity turns out to be null.
            final LUProgressViewTemplate progress = mProgressView.get();
            if (progress != null) {
                removeProgressViewFromParent(progress);
            }
            mProgressView.clear();
            mProgressView = null;
        }

        if (activity == null) {
            LFLog.assertFail(LBTags.UTILS_TAG, "showProgressView(): Activity is null");
            return;
        }

        // The cast throws if the configured class is not an LUProgressViewTemplate. The activity
        // is passed as its Context.
        final LUProgressViewTemplate progress = (LUProgressViewTemplate) LMClassUtils.getClassInstanceFromConfigKey(configKey,
                new LMClassUtils.ConstructorParameter(Context.class, activity));
        // Set the text description
        progress.setDescription(text);

        mProgressView = new WeakReference<>(progress);
        // addContentView layers the view over the existing content, and MATCH_PARENT makes it fill
        // the whole content area.
        activity.addContentView(progress, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }
}
