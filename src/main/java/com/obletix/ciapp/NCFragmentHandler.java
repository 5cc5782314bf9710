/*
 * Contract for a host that finds, replaces and pops support-library fragments by tag, and is told
 * whether a replacement is a root.
 */
package com.obletix.ciapp;

import android.support.v4.app.Fragment;

public interface NCFragmentHandler
{
    Fragment findFragmentByTag(final String tag);

    void popBackStack();

    void replaceFragment(final Fragment fragment,
                         final String fragmentTag,
                         final boolean isRootFragment);
}
