/*
 * Base for terms-of-service fragments: getInstance builds the concrete subclass named by a
 * configuration key, and getCurrentToSVersion reads the current version as an int from another
 * key. The host registers a listener that is held weakly, and subclasses call dismiss to tell it
 * the fragment should go away. If no listener was set, or it has since been collected, dismiss
 * does nothing.
 */
package com.obletix.ciapp.ui.content.tos;

import com.obletix.mobile.manager.LMManagerFactory;
import com.obletix.mobile.manager.util.LMClassUtils;
import com.obletix.mobile.ui.templates.fragment.LUBaseErrorFragment;

import java.lang.ref.WeakReference;

/**
 * Template for Terms Of Service fragment.
 */
public abstract class NCToSFragment extends LUBaseErrorFragment {

    /**
     * Held weakly, so the fragment does not keep its host reachable; once the host is collected,
     * getListener returns null.
     */
    private WeakReference<NCToSFragmentListener> mListener;

    /* *****************************************************************
     * Properties
     * *****************************************************************/

    public NCToSFragmentListener getListener() {
        // Null both when no listener was ever set and when the referent has been collected.
        return (mListener == null) ? null : mListener.get();
    }

    public void setListener(final NCToSFragmentListener listener) {
        // Passing null stores a reference to null, which getListener then reports as null.
        mListener = new WeakReference<NCToSFragmentListener>(listener);
    }

    /* *****************************************************************
     * Lifecycle Methods
     * *****************************************************************/

    public static NCToSFragment getInstance() {
        // The cast throws ClassCastException if the configured class is not an NCToSFragment
        // subclass.
        return (NCToSFragment) LMClassUtils.getClassInstanceFromConfigKey(
                "mobile.ui.tos");
    }

    /* *****************************************************************
     * Helper Methods
     * *****************************************************************/

    public static int getCurrentToSVersion() {
        return LMManagerFactory.getInstance().getConfigurationManager().getIntValueForKey(
                "mobile.tos.version");
    }

    /* *****************************************************************
     * Dismiss Methods
     * *****************************************************************/

    protected void dismiss() {

        final NCToSFragmentListener listener = getListener();
        if (listener != null) {
            listener.onDismissToSFragment(this);
        }
    }

    /* *****************************************************************
     * Listener
     * *****************************************************************/


    /**
     * The activity that hosts this fragment should implement this listener to receive callbacks.
     */
    public interface NCToSFragmentListener {

        void onDismissToSFragment(NCToSFragment fragment);
    }
}
