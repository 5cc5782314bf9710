package com.obletix.mobile.ui.templates.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.obletix.mobile.foundation.LFLog;
import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.Validate;

import java.util.ArrayList;
import java.util.List;

/**
 * Manage a backstack of fragments.  We implement our own fragment backstack to help us maintain
 * the state, navigation (pop fragment) and legend stack.
 *
 */
public class LUFragmentBackStack<T extends Fragment> {

    public static final int ROOT_BACK_STACK_ID = -1;

    /**
     * Each fragment's bundle key is this prefix plus its backstack id, e.g. id 7 gives
     * "backstack_fragment_7".
     */
    protected static final String PREFIX_FRAGMENT_KEY = "backstack_fragment_"; // storing to/retreiving from the bundle.
    protected static final String SAVED_STATE_ADDED_BACKSTACK_IDS = "added_backstack_ids";

    protected FragmentManager mFragmentManager;

    // Maintain a one to one mapping between mFragments and mBackStackIds
    protected List<T> mFragments;
    /**
     * Entry i holds the id that commit returned for mFragments entry i. Every add and remove must
     * change both lists at the same index.
     */
    protected List<Integer> mBackStackIds;


    public LUFragmentBackStack(FragmentManager fragmentManager) {
        Validate.notNull(fragmentManager, "fragmentManager cannot be null");

        mFragmentManager = fragmentManager;
        mFragments = new ArrayList<T>();
        mBackStackIds = new ArrayList<Integer>();
    }

    /**
     * Each push is its own committed transaction on the FragmentManager back stack.
     */
    public void push(T fragment, int containerViewId, boolean replace) {
        Validate.notNull(fragment, "push null fragment not allowed");
        FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
        doPushFragment(fragment, containerViewId, replace, fragmentTransaction);
    }

    public void push(T fragment, int containerViewId, boolean replace, int enter, int exit, int popEnter, int popExit) {
        Validate.notNull(fragment, "push null fragment not allowed");
        FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
        fragmentTransaction.setCustomAnimations(enter, exit, popEnter, popExit);
        doPushFragment(fragment, containerViewId, replace, fragmentTransaction);
    }

    protected void doPushFragment(
            T fragment, int containerViewId, boolean replace, FragmentTransaction fragmentTransaction) {

        if (fragment == null) {
            LFLog.assertFail("LUFragment", "cannot push null fragment");
        } else if (fragmentTransaction == null) {
            LFLog.assertFail("LUFragment", "fragmentTransaction cannot be null");
        } else {
            assertSizeEquals();
            if (replace) {
                fragmentTransaction.replace(containerViewId, fragment);
            } else {
                fragmentTransaction.add(containerViewId, fragment);
            }
            // Adding to the back stack lets popBackStack undo this push and makes commit return a
            // usable id instead of a negative one.
            fragmentTransaction.addToBackStack(null);

            // commit() returns the FragmentManager backstack id of this transaction
            int backStackId = fragmentTransaction.commit();

            // Lists change only after commit, so a failed argument check leaves both unchanged.
            mFragments.add(fragment);
            mBackStackIds.add(Integer.valueOf(backStackId));
        }
    }

    public T getFragment(int index) {
        // Throws IndexOutOfBoundsException for an invalid index.
        return mFragments.get(index);
    }

    public int getFragmentIndex(T fragment) {
        // Uses the last occurrence, matching removeToFragment, when one fragment was pushed more
        // than once. Returns -1 when absent.
        return mFragments.lastIndexOf(fragment);
    }

    /**
     * Remove the last (or top-most) fragment from the backstack
     *
     * @return the Fragment removed else null if the backstack holds one fragment or less
     */
    public T removeLast() {
        T removedFragment = null;
        // The bottom fragment is never popped. With one entry or none nothing changes and null is
        // returned.
        if (size() > 1) {
            assertSizeEquals();
            // popBackStack is asynchronous, but the local lists are updated immediately.
            mFragmentManager.popBackStack();
            int lastIdx = mFragments.size() - 1;
            removedFragment = mFragments.remove(lastIdx);
            mBackStackIds.remove(lastIdx);
        }

        return removedFragment;
    }

    /**
     * Remove the fragments from the fragment backstack to the given removeToFragment
     *
     * <pre>
     * BackStack:
     *
     *    FRAG-1
     *    FRAG-2
     *    FRAG-3
     *    FRAG-4
     *    FRAG-5
     * </pre>
     *
     * Calling removeToFragment(FRAG-3), will remove FRAG-4 and FRAG-5. After performing the transaction,
     * FRAG-3 will be on the screen.
     *
     * <p>Note: do not call this with removeToFragment referencing the current top fragment.
     *
     * @param removeToFragment removes all fragments above this removeToFragment
     * @return a list of removed fragment
     */
    public List<T> removeToFragment(T removeToFragment) {
        List<T> removedFragments = null;

        Validate.notNull(removeToFragment, "removeToFragment null removeToFragment not allowed");

        if (size() > 1) {
            int removeToIndex = mFragments.lastIndexOf(removeToFragment);
            if (removeToIndex == -1) {
                LFLog.assertFail("LUFragment", "the requested fragment to remove to doesn't exist");
            } else if (removeToIndex == size()-1) {
                LFLog.assertFail("LUFragment", "we really shouldn't be removing to the same fragment that's on top");
            } else {
                int removeToBackStackId = mBackStackIds.get(removeToIndex).intValue();
                // Flags 0 keep the transaction with this id, so the target stays and everything
                // above it is undone.
                mFragmentManager.popBackStack(removeToBackStackId, 0);

                // Maintain our own list
                removedFragments = doRemoveMappingToIndex(removeToIndex);
            }
        }
        // Null, not an empty list, when there is at most one entry or the target is missing or on
        // top.
        return removedFragments;
    }

    /**
     * Same as removeToFragment but by position. Index 0 leaves only the bottom fragment. Returns
     * null whenever nothing is removed.
     */
    public List<T> removeToIndex(int removeToIndex) {
        List<T> removedFragments = null;
        Validate.isTrue(removeToIndex >= 0, "removeToIndex must be >= 0");

        if (size() <= 1) {
            // No-op.
        } else if (removeToIndex == size() -1) {
            // Already at that index
            // Let's not remove anything since this 'would' remove fragment at this index.
            LFLog.assertFail("LUFragment", "we really shouldn't be removing to the same fragment that's on top");
        } else if (removeToIndex > size() -1) {
            LFLog.assertFail("LUFragment", "removeToIndex out of bounds");
        } else {
            int removeToBackStackId = mBackStackIds.get(removeToIndex).intValue();
            mFragmentManager.popBackStack(removeToBackStackId, 0);

            removedFragments = doRemoveMappingToIndex(removeToIndex);
        }

        return removedFragments;
    }

    /**
     * Trims both lists to removeToIndex + 1 entries. The result runs bottom to top: with 5 entries
     * and index 2 it holds entries 3 and 4 in that order.
     */
    protected List<T> doRemoveMappingToIndex(int removeToIndex) {
        List<T> removedFragments = null;

        if (removeToIndex < 0 || removeToIndex > size()-1) {
            LFLog.assertFail("LUFragment", "doRemoveMappingToIndex called with invalid index " + removeToIndex);
        } else {
            assertSizeEquals();
            removedFragments = new ArrayList<T>();
            // Removing from the top down keeps the lower indices valid.
            for(int i = mFragments.size() - 1; i > removeToIndex; i--) {
                T removedFragment = mFragments.remove(i);
                removedFragments.add(0, removedFragment); // add to front (lowest index is first)
                mBackStackIds.remove(i);
            }
        }

        return removedFragments;
    }

    public int size() {
        // Also checks that both lists agree, logging a failure if they do not.
        assertSizeEquals();
        return mFragments.size();
    }

    private void assertSizeEquals() {
        if (mFragments.size() != mBackStackIds.size()) {
            LFLog.assertFail("LUFragment", "BackStack size mismatch: mFragments " + mFragments.size() +
                " mBackStackIds " + mBackStackIds.size());
        }
    }

    public void saveInstanceState(Bundle outState) {
        // Ids are saved in stack order and each fragment under a key built from its id, so restore
        // rebuilds the pairs in the same order.
        int[] primitiveArrayBackstackIndex = ArrayUtils.toPrimitive(mBackStackIds.toArray(new Integer[mBackStackIds.size()]));
        outState.putIntArray(SAVED_STATE_ADDED_BACKSTACK_IDS, primitiveArrayBackstackIndex);

        for (int i=0; i < mFragments.size(); i++) {
            T fragment = mFragments.get(i);
            int fragmentBackStackId = mBackStackIds.get(i).intValue();

            String fragmentKey = getFragmentKey(fragmentBackStackId);

            // This backstack should only contain fragments associated with mFragmentManager.
            mFragmentManager.putFragment(outState, fragmentKey, fragment);
        }
    }

    /**
     * Appends to the current lists instead of replacing them. On a non-empty stack the restored
     * entries land above the existing ones.
     */
    public void restoreSavedState(Bundle savedState) {
        if (savedState != null) {
            // Restore the backstack
            int[] primitiveArrayBackstackIndex = savedState.getIntArray(SAVED_STATE_ADDED_BACKSTACK_IDS);
            for (int i=0; i < primitiveArrayBackstackIndex.length; i++) {
                int backstackId = primitiveArrayBackstackIndex[i];
                String fragmentKey = getFragmentKey(backstackId);

                @SuppressWarnings("unchecked")
                T fragment = (T)mFragmentManager.getFragment(savedState, fragmentKey);
                mFragments.add(fragment);
                mBackStackIds.add(backstackId);
            }
        }
    }

    protected static String getFragmentKey(int fragmentBackStackId) {
        StringBuilder sb = new StringBuilder();
        sb.append(PREFIX_FRAGMENT_KEY).append(fragmentBackStackId);
        return sb.toString();
    }
}
