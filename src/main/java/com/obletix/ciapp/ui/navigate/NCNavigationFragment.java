package com.obletix.ciapp.ui.navigate;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.obletix.ciapp.ui.NCUISection;
import com.obletix.mobile.foundation.LFLog;
import com.obletix.mobile.manager.util.LMClassUtils;

import java.util.List;

/**
 * Base class for the navigation screen. Subclasses are expected to override the content-area
 * methods; the base versions only report an assert failure.
 */
public class NCNavigationFragment extends Fragment {
    public interface NavigationListener {
        void onNavigateToSection(NCUISection toSection, Object anObject);
    }

    protected NavigationListener mListener;

    /**
     * The class named under this config key must extend NCNavigationFragment, or the cast throws a
     * ClassCastException.
     */
    public static NCNavigationFragment getInstance() {
        // The concrete navigation fragment class comes from the configuration
        return (NCNavigationFragment) LMClassUtils.getClassInstanceFromConfigKey("mobile.ui.navigation");
    }

    /**
     * With no listener set, the request is dropped silently.
     */
    public void navigateToSection(NCUISection toSection, Object anObject) {
        if (mListener != null) {
            mListener.onNavigateToSection(toSection, anObject);
        }
    }

    public void setNavigationListener(NavigationListener listener) {
        mListener = listener;
    }

    public void minimizeNavigation(boolean minimize) {
        // default is do nothing
    }

    /**
     * Reports an assert failure, then falls back to NONE so callers still get a value.
     */
    public NCUISection getDefaultNavigationSection() {
        LFLog.assertFail("LUFramework", "Subclass must override this method to choose the default section to show");
        return NCUISection.NONE;
    }

    public boolean isFullScreenNav() {
        return false;
    }

    /**
     * Set the fragment to the content area.
     *
     * @param fragment, the fragment to add to the content area
     */
    public void addFragmentToContentArea(Fragment fragment) {
        LFLog.assertFail("LUFramework", "Subclass must override addFragmentToContentArea");
    }

    /**
     * Removes the fragment and all nested fragments from the content area of the navigation
     * fragment.
     */
    public void removeFragmentsFromContentArea() {
        FragmentManager fragmentManager = getChildFragmentManager();

        // Nothing happens when the content area is empty.
        Fragment fragset = getFragmentInContentArea();
        if (fragset != null) {
            // Children are cleared first, while the parent is still in place, and then the
            // parent's own removal is committed.
            removeChildFragments(fragset);
            fragmentManager.beginTransaction().remove(fragset).commit();

            // Execute the commit() immediately.
            fragmentManager.executePendingTransactions();
        }
    }

    /**
     * Removes all child fragments of the given fragment, before the fragment itself is removed.
     *
     * @param fragmentWithChildren The fragment whose child fragments are removed.
     */
    protected void removeChildFragments(Fragment fragmentWithChildren) {
        FragmentManager fragChildManager = fragmentWithChildren.getChildFragmentManager();

        if (fragChildManager != null) {
            List<Fragment> frags = fragChildManager.getFragments();

            if (frags != null) {
                LFLog.v("NCNavigationEggoBaseFragment", frags.size() + " child fragments to remove");

                // Any failure is reported and swallowed, so the caller still goes on to remove the
                // parent fragment.
                try {
                    FragmentTransaction trans = fragChildManager.beginTransaction();

                    for (Fragment f : frags) {
                        // Null entries in the list are skipped.
                        if (f != null) {
                            trans.remove(f);
                        }
                    }

                    trans.commit();
                    // Runs now so the children are gone before the parent's remove transaction is
                    // committed.
                    fragChildManager.executePendingTransactions();
                } catch (Exception e) {
                    LFLog.assertFail("NCNavigationEggoBaseFragment", "Exception while removing child fragments", e);
                }
            }
        }
    }

    /**
     * Retrieve the sub fragment added to the content area, if any. This can be used to tell
     * if a fragment is already added to the nav content area for this NCNavigationFragment.
     *
     * @return fragment currently added to the content area, or null if none
     */
    public Fragment getFragmentInContentArea() {
        // With this base version, removeFragmentsFromContentArea() finds nothing and does nothing.
        LFLog.assertFail("LUFramework", "Subclass must override getFragmentInContentArea");
        return null;
    }

    /**
     * Called when the device back button is pressed.
     */
    public boolean onBackPressed() {
        return false;
    }
}
