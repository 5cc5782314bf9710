/*
 * Flattens a delegate's sectioned data into one adapter list: with section headers shown, each
 * section gives a header row followed by its item rows; with them hidden, only section 0's items
 * are exposed. getListItem resolves a position by walking the sections and caches the result in a
 * sparse array, alongside a cached row count and per-class view-type maps. clearDataSetCache,
 * called from notifyDataSetChanged and from a real toggle of setShowSectionHeaders, drops all of
 * these so the next query rebuilds them from the delegate. Layout choice, recycling checks,
 * enabled state and binding are all forwarded to the Delegate by section and item index. Callers
 * must call notifyDataSetChanged after the delegate's data changes, or cached rows and counts stay
 * stale.
 */
package com.obletix.mobile.ui.templates.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import org.apache.commons.lang.Validate;
import com.obletix.mobile.ui.R;
import com.obletix.mobile.ui.util.LUDebugUtils;

import java.util.HashMap;
import java.util.Map;

public class LUDelegateBaseAdapter extends BaseAdapter {
    private Delegate mDelegate;

    private final LayoutInflater mLayoutInflater;

    /** The determined size of the data exposed by the adapter.  This will be {@code -1} whenever the underlying data
     *  set has changed ({@link #clearDataSetCache()} is called to refresh underlying data). */
    private int mItemCount;

    /** This value toggles whether {@link Delegate} section headers are included in the {@link #getCount()}. */
    private boolean mShowSectionHeaders;

    /** A cache of objects whenever this adapter is asked for data. */
    private SparseArray<GetListItemCacheItem> mGetListItemCache;

    private Map<Class<?>, Integer> mItemsViewTypeMap;
    private Map<Class<?>, Integer> mSectionsViewTypeMap;
    /**
     * The view type count last reported, which a list view reads once, at setAdapter.
     */
    private int mViewTypeCount;

    /**
     * One resolved row: the object from the delegate plus its section index and, for item rows,
     * its index within that section.
     */
    private class GetListItemCacheItem {
        private final Object object;
        private final int sectionIndex;
        private final int itemIndex;

        public GetListItemCacheItem(Object item, int sectionIndex) {
            this(item, sectionIndex, -1);
        }

        public GetListItemCacheItem(Object item, int sectionIndex, int itemIndex) {
            this.object = item;
            this.sectionIndex = sectionIndex;
            this.itemIndex = itemIndex;
        }

        /**
         * A header is marked only by itemIndex being -1; item rows always get an index of 0 or
         * more from getListItem.
         */
        public boolean isSectionHeader() {
            return itemIndex == -1;
        }
    }

    public interface Delegate {
        int getHeaderCount();
        Object getHeader(int sectionIndex);
        int getHeaderLayoutResource(int sectionIndex);
        int getHeaderDropDownLayoutResource(int sectionIndex);
        boolean isHeaderEnabled(int sectionIndex);

        int getItemCount(int sectionIndex);
        Object getItem(int sectionIndex, int itemIndex) throws IndexOutOfBoundsException;
        int getItemLayoutResource(int sectionIndex, int itemIndex);
        int getItemDropDownLayoutResource(int sectionIndex, int itemIndex);
        boolean isItemEnabled(int sectionIndex, int itemIndex);

        /**
         * Consulted only by getView; getDropDownView reuses any non-null convert view without
         * asking.
         */
        boolean canRecycleView(View view, Object object, boolean isHeader);
        void bindHeaderView(View view, int sectionIndex);
        void bindItemView(View view, int sectionIndex, int itemIndex);
    }

    public LUDelegateBaseAdapter(Context context, Delegate delegate) {
        Validate.notNull(context);
        Validate.notNull(delegate);

        mDelegate = delegate;
        mLayoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // -1 is the "not computed" marker for getCount; a delegate with no rows yields 0, which is
        // then cached like any other count.
        mItemCount = -1;
        mShowSectionHeaders = true;
    }

    @Override
    public int getCount() {
        if (mItemCount != -1) {
            return mItemCount;
        }

        // Headers count as rows, so sections holding 2 and 3 items give 2 headers + 2 + 3 = 7
        // rows.
        if (mShowSectionHeaders) {
            mItemCount = 0;

            int sectionCount = mDelegate.getHeaderCount();

            mItemCount += sectionCount;

            for (int s = 0; s < sectionCount; s++) {
                mItemCount += mDelegate.getItemCount(s);
            }
        } else {
            // With headers hidden, only section 0 is counted; items in any later section are not
            // reachable through this adapter.
            mItemCount = mDelegate.getItemCount(0);
        }

        return mItemCount;
    }

    @Override
    public Object getItem(int position) {
        GetListItemCacheItem item = getListItem(position);

        return item.object;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        if (mSectionsViewTypeMap == null || mItemsViewTypeMap == null) {
            buildViewTypeMaps();
        }

        GetListItemCacheItem item = getListItem(position);

        // Headers and items use separate maps, so a class used both as a header and as an item
        // gets two different view types. Until getViewTypeCount has run, mViewTypeCount is 0, so
        // every row reports IGNORE_ITEM_VIEW_TYPE.
        int viewType = item.isSectionHeader() ?
                mSectionsViewTypeMap.get(item.object.getClass()) :
                mItemsViewTypeMap.get(item.object.getClass());
        // A type numbered past the count the list read has no recycler slot there, so its rows
        // are not recycled.
        return viewType < mViewTypeCount ? viewType : IGNORE_ITEM_VIEW_TYPE;
    }

    @Override
    public int getViewTypeCount() {
        if (mSectionsViewTypeMap == null || mItemsViewTypeMap == null) {
            buildViewTypeMaps();
        }

        // buildViewTypeMaps numbers header and item classes from one shared counter, so this sum
        // is the highest view type plus one. An empty adapter still reports 1, since a list view
        // needs at least one view type.
        int viewTypeCount = mSectionsViewTypeMap.size() + mItemsViewTypeMap.size();

        mViewTypeCount = viewTypeCount != 0 ? viewTypeCount : 1;
        return mViewTypeCount;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GetListItemCacheItem item = getListItem(position);

        View view;

        // A recycled view is reused only when the delegate accepts it for this object and row
        // kind; otherwise a fresh layout is inflated from the delegate's resource.
        if (convertView == null || !mDelegate.canRecycleView(convertView, item.object, item.isSectionHeader())) {
            view = inflateView(item, parent);
        } else {
            view = convertView;
        }

        bindView(position, view, item);

        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        GetListItemCacheItem item = getListItem(position);

        View view;

        if (convertView == null) {
            view = inflateDropDownView(item, parent);
        } else {
            view = convertView;
        }

        bindView(position, view, item);

        return view;
    }

    @Override
    public boolean isEnabled(int position) {
        GetListItemCacheItem item = getListItem(position);

        return item.isSectionHeader() ?
                mDelegate.isHeaderEnabled(item.sectionIndex) :
                mDelegate.isItemEnabled(item.sectionIndex, item.itemIndex);
    }

    @Override
    public boolean isEmpty() {
        return getCount() == 0;
    }

    /**
     * Caches are cleared before observers are told, so a list that re-queries at once rebuilds
     * counts, rows and view types from the delegate's current data.
     */
    public void notifyDataSetChanged() {
        clearDataSetCache();

        super.notifyDataSetChanged();
    }

    public void clearDataSetCache() {
        mItemCount = -1;
        mGetListItemCache = null;
        mSectionsViewTypeMap = null;
        mItemsViewTypeMap = null;
    }

    public int getSectionIndex(int position) {
        GetListItemCacheItem item = getListItem(position);

        return item.sectionIndex;
    }

    public int getItemIndex(int position) {
        GetListItemCacheItem item = getListItem(position);

        return item.itemIndex;
    }

    public boolean isSectionHeader(int position) {
        GetListItemCacheItem item = getListItem(position);

        return item != null && item.isSectionHeader();
    }

    /**
     * Inverse of getListItem. With headers, section 2 item 1, where sections 0 and 1 hold 2 and 3
     * items: position = 1 + (2 + 1) = 4, plus offset 5 = 9 (rows 0, 3 and 7 are headers). Without
     * headers the item index is returned unchanged.
     */
    public int getAdapterPosition(int sectionIndex, int itemIndex) {
        int position = itemIndex;

        if (mShowSectionHeaders) {
            position += sectionIndex + 1;

            int offset = 0;

            for (int s = 0; s < sectionIndex; s++) {
                offset += mDelegate.getItemCount(s);
            }

            return position + offset;
        }

        return position;
    }

    public boolean getShowSectionHeaders() {
        return mShowSectionHeaders;
    }

    public void setShowSectionHeaders(boolean showSectionHeaders) {
        // Only an actual change clears the caches and notifies observers, since positions and
        // counts depend on this flag.
        if (showSectionHeaders != mShowSectionHeaders) {
            mShowSectionHeaders = showSectionHeaders;

            notifyDataSetChanged();
        }
    }

    /**
     * Cache misses walk the sections, stepping over each header and then each item block. For
     * position 4 with sections of 2 and 3 items: s=0, pos 0 is not 4, pos becomes 1, 4 < 3 fails,
     * pos becomes 3; s=1, pos 3 is not 4, pos becomes 4, 4 < 7, so n = 0 and the row is item 0 of
     * section 1.
     */
    private GetListItemCacheItem getListItem(int position) {
        GetListItemCacheItem item;

        if (mGetListItemCache != null) {
            item = mGetListItemCache.get(position);

            if (item != null) {
                return item;
            }
        } else {
            mGetListItemCache = new SparseArray<GetListItemCacheItem>();
        }

        int pos = 0;

        if (mShowSectionHeaders) {
            int sectionCount = mDelegate.getHeaderCount();

            for (int s = 0; s < sectionCount; s++) {
                if (position == pos) {
                    Object header = mDelegate.getHeader(s);
                    item = new GetListItemCacheItem(header, s);

                    mGetListItemCache.put(position, item);

                    return item;
                }

                pos++;

                int sectionItemCount = mDelegate.getItemCount(s);

                if (position < pos + sectionItemCount) {
                    int n = position - pos;

                    item = new GetListItemCacheItem(mDelegate.getItem(s, n), s, n);

                    mGetListItemCache.put(position, item);

                    return item;
                }

                pos += sectionItemCount;
            }

            // Reached when the position lies past the last row. Diagnostic text is gathered
            // through LUDebugUtils, and whether that call returns or throws, an
            // IndexOutOfBoundsException is thrown carrying the position and whatever text was
            // collected.
            StringBuilder debugSb = new StringBuilder("");

            try {
                LUDebugUtils.getDelegateBaseAdapterDebugInfo(this, mDelegate, mGetListItemCache, debugSb);
            } catch (Exception e) {
                throw new IndexOutOfBoundsException("Invalid index: " + position + " " + debugSb.toString());
            } catch (Throwable t) {
                throw new IndexOutOfBoundsException("Invalid index: " + position + " " + debugSb.toString());
            }

            throw new IndexOutOfBoundsException("Invalid index: " + position + " " + debugSb.toString());
        } else {
            // With headers hidden there is no bounds check here; the position goes straight to the
            // delegate as an item index in section 0, and the delegate's getItem decides what
            // happens out of range.
            item = new GetListItemCacheItem(mDelegate.getItem(0, position), 0, position);

            mGetListItemCache.put(position, item);
        }

        return item;
    }

    /**
     * Rebuilt from scratch on each call, walking rows in the same order as positions and numbering
     * classes in first-seen order. For example, header String, items Integer and Integer, then a
     * second String header gives String 0 and Integer 1, for a count of 2.
     */
    private void buildViewTypeMaps() {
        mItemsViewTypeMap = new HashMap<Class<?>, Integer>();
        mSectionsViewTypeMap = new HashMap<Class<?>, Integer>();

        int viewType = 0;

        if (mShowSectionHeaders) {
            int sectionCount = mDelegate.getHeaderCount();

            for (int s = 0; s < sectionCount; s++) {
                Object header = mDelegate.getHeader(s);
                Class<?> objectClass = header.getClass();

                if (!mSectionsViewTypeMap.containsKey(objectClass)) {
                    mSectionsViewTypeMap.put(objectClass, viewType);
                    viewType++;
                }

                int sectionItemCount = mDelegate.getItemCount(s);

                for (int n = 0; n < sectionItemCount; n++) {
                    Object item = mDelegate.getItem(s, n);
                    Class<?> itemObjectClass = item.getClass();

                    if (!mItemsViewTypeMap.containsKey(itemObjectClass)) {
                        mItemsViewTypeMap.put(itemObjectClass, viewType);
                        viewType++;
                    }
                }
            }
        } else {
            int sectionItemCount = mDelegate.getItemCount(0);

            for (int n = 0; n < sectionItemCount; n++) {
                Object item = mDelegate.getItem(0, n);
                Class<?> itemObjectClass = item.getClass();

                if (!mItemsViewTypeMap.containsKey(itemObjectClass)) {
                    mItemsViewTypeMap.put(itemObjectClass, viewType);
                    viewType++;
                }
            }
        }
    }

    private void bindView(int position, View view, GetListItemCacheItem item) {
        // The row's position is stored on the view under a fixed tag key before the delegate binds
        // it; a recycled view has this tag overwritten with its new position.
        view.setTag(R.id.lu_delegate_base_adapter_position_tag, position);

        if (item.isSectionHeader()) {
            mDelegate.bindHeaderView(view, item.sectionIndex);
        } else {
            mDelegate.bindItemView(view, item.sectionIndex, item.itemIndex);
        }
    }

    private View inflateView(GetListItemCacheItem item, ViewGroup parent) {
        int layoutResource;

        if (item.isSectionHeader()) {
            layoutResource = mDelegate.getHeaderLayoutResource(item.sectionIndex);
        } else {
            layoutResource = mDelegate.getItemLayoutResource(item.sectionIndex, item.itemIndex);
        }

        return getLayoutInflater().inflate(layoutResource, parent, false);
    }

    /**
     * Same choice as inflateView, but from the delegate's drop-down resources; it runs only when
     * no convert view was supplied.
     */
    private View inflateDropDownView(GetListItemCacheItem item, ViewGroup parent) {
        int layoutResource;

        if (item.isSectionHeader()) {
            layoutResource = mDelegate.getHeaderDropDownLayoutResource(item.sectionIndex);
        } else {
            layoutResource = mDelegate.getItemDropDownLayoutResource(item.sectionIndex, item.itemIndex);
        }

        return getLayoutInflater().inflate(layoutResource, parent, false);
    }

    protected LayoutInflater getLayoutInflater() {
        return mLayoutInflater;
    }
}
