package com.obletix.mobile.ui.util;

import android.util.SparseArray;

import com.obletix.mobile.ui.templates.adapter.LUDelegateBaseAdapter;
import com.obletix.mobile.ui.templates.table.LUTableViewTemplate;

/**
 * Utilities for debugging types
 */
public class LUDebugUtils {

    /**
     * Adds string representations of {@code LUDelegateBaseAdapter} and base class instance variable values
     *
     * @param delegateBaseAdapter The delegateBaseAdapter instance for which to get info
     * @param delegate The delegate instance for which to get info
     * @param cache The resource cache for which to get info
     * @param debugSb The string builder used for the debug info
     */
    public static void getDelegateBaseAdapterDebugInfo(final LUDelegateBaseAdapter delegateBaseAdapter, final LUDelegateBaseAdapter.Delegate delegate, final SparseArray cache, final StringBuilder debugSb) {
        // With a null delegate nothing about it is written, and the section block below is skipped
        // as well.
        if (delegate != null) {
            final String delegateClassName = delegate.getClass().getName();
            debugSb.append(" ").append(delegateClassName);

            // A listener class name is added only for table view templates.
            if (delegate instanceof LUTableViewTemplate) {
                final LUTableViewTemplate tableViewTemplate = (LUTableViewTemplate)delegate;
                final LUTableViewTemplate.Listener listener = tableViewTemplate.getListener();
                if (listener != null) {
                    final String listenerClassName = listener.getClass().getName();
                    debugSb.append(" ").append(listenerClassName);
                }
            }
        }

        if (cache != null) {
            final int cacheSize = cache.size();
            debugSb.append(" caches ").append(cacheSize);
        }

        // delegateBaseAdapter is dereferenced only in this block, so it may be null only when
        // delegate is null. Example output: " sections 2 true [0]3 [1]5  count 10 ".
        if (delegate != null) {
            final int sectionCount = delegate.getHeaderCount();
            debugSb.append(" sections ").append(sectionCount).append(" ").append(delegateBaseAdapter.getShowSectionHeaders()).append(" ");

            for (int sectionIndex = 0; sectionIndex < sectionCount; sectionIndex++) {
                final int itemCount = delegate.getItemCount(sectionIndex);
                debugSb.append("[").append(sectionIndex).append("]").append(itemCount).append(" ");
            }

            final int count = delegateBaseAdapter.getCount();
            debugSb.append(" count ").append(count).append(" ");
        }
    }
}
