package com.obletix.mobile.ui.templates.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.obletix.mobile.foundation.LFLog;
import org.apache.commons.lang.Validate;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Presents a map of section to item list as one flat list: each section's header row, when
 * sections are shown, followed by that section's items, in the map's key iteration order. All
 * positions assume that order stays stable between calls. The map is held by reference, so any
 * change to it or to its lists must be followed by notifyDataSetChanged, or the cached count,
 * positions and view types go stale.
 */
public class LUSectionedBaseAdapter<S,I> extends BaseAdapter {
    private final LUAdapterSectionHeaderTemplate<S, I> mSectionedHeaderTemplate;
    private final LUAdapterItemTemplate<I> mListItemTemplate;
    private final Map<S, List<I>> mItems;
    private final LayoutInflater mLayoutInflater;

    // mItemCount caches the number of items in this adapter, and includes
    // the section headers.  It is specifically cached to improve performance
    // of this relatively expensive to compute field.  -1 indicates that the
    // field is invalid and will need to be recomputed (e.g. when the underlying
    // mItems data structure has changed).
    private int mItemCount;

    // Internal caches used to improve performance of the expensive Map lookups
    // used when looking up positions and sections of items.
    private Map<Object,Integer> mGetPositionCache;
    /**
     * Keyed by flat position. Holds the header or item found there, so repeated getView and
     * getItemViewType calls skip the map walk.
     */
    private SparseArray<GetListItemCacheItem> mGetListItemCache;
    private Map<Object,S> mGetSectionCache;

    /**
     * View types are assigned per runtime class, so every row whose object has the same class
     * shares one recycled layout.
     */
    private Map<Class<?>,Integer> mSectionsViewTypeMap;
    private Map<Class<?>,Integer> mItemsViewTypeMap;
    /**
     * The view type count last reported, which a list view reads once, at setAdapter.
     */
    private int mViewTypeCount;

    private boolean mShowSections;

    public LUSectionedBaseAdapter(Context context,
                                  Map<S, List<I>> items,
                                  LUAdapterSectionHeaderTemplate<S, I> sectionedHeaderTemplate,
                                  LUAdapterItemTemplate<I> itemTemplate) {
        Validate.notNull(context);
        Validate.notNull(items);
        Validate.notNull(sectionedHeaderTemplate);
        Validate.notNull(itemTemplate);

        mItems = items;
        mSectionedHeaderTemplate = sectionedHeaderTemplate;
        mListItemTemplate = itemTemplate;
        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mItemCount = -1;
        mShowSections = true;
    }

    @Override
    public int getCount() {
        if (mItemCount != -1) {
            return mItemCount;
        }

        // Count includes headers and is a relatively expensive calculation so
        // cache it.
        //
        // If we show sections, include the sections count.
        if (mShowSections) {
            // For section A with 2 items and B with 3, the count is 2 headers plus 5 items, so 7.
            // With sections hidden it is 5.
            mItemCount = mItems.size();
        } else {
            mItemCount = 0;
        }

        for (List<I> items : mItems.values()) {
            // Also add the size of each list of items for each section.
            mItemCount += items.size();
        }
        return mItemCount;
    }

    @Override
    public Object getItem(int position) {
        return getListItem(position).object;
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
        GetListItemCacheItem listItem = getListItem(position);
        int viewType = (listItem.isSectionHeader ? mSectionsViewTypeMap.get(listItem.object.getClass())
                : mItemsViewTypeMap.get(listItem.object.getClass()));
        // A class first seen after the list read the view type count has no recycler slot there,
        // so its rows are not recycled.
        return viewType < mViewTypeCount ? viewType : IGNORE_ITEM_VIEW_TYPE;
    }

    @Override
    public int getViewTypeCount() {
        if (mSectionsViewTypeMap == null || mItemsViewTypeMap == null) {
            buildViewTypeMaps();
        }
        mViewTypeCount = Math.max(1, mSectionsViewTypeMap.size() + mItemsViewTypeMap.size());
        return mViewTypeCount;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        GetListItemCacheItem listItem = getListItem(position);

        // A recycled convertView is rebound without re-inflating. This relies on all objects of
        // one class getting the same layout from the templates, since view types are per class.
        if (convertView == null) {
            convertView = inflateView(listItem, parent);
        }
        bindView(convertView, listItem);

        return convertView;
    }

    @Override
    public View getDropDownView(final int position, View convertView, ViewGroup parent) {
        GetListItemCacheItem listItem = getListItem(position);

        if (convertView == null) {
            convertView = inflateDropDownView(listItem, parent);
        }
        bindView(convertView, listItem);

        return convertView;
    }

    @Override
    public boolean isEnabled(int position) {
        GetListItemCacheItem listItem = getListItem(position);
        return (listItem.isSectionHeader
                ? mSectionedHeaderTemplate.isEnabled(listItem.getAsSection(), mItems.get(listItem.getAsSection()))
                : mListItemTemplate.isEnabled(listItem.getAsItem()));
    }

    @Override
    public boolean isEmpty() {
        return (getCount() == 0);
    }

    @Override
    public void notifyDataSetChanged() {
        // Typically this is called because our data changed - which means
        // the cached value in mItemCount is no longer valid so set it to -1.
        // It will then get recalculated next time it's actually requested.
        mItemCount = -1;

        // Also, any custom caching of items or sections should be reset.
        // These will be rebuilt as needed by the class.
        mGetPositionCache = null;
        mGetListItemCache = null;
        mGetSectionCache = null;

        // Also, classes new to the changed data get the next free view types; classes already
        // seen keep the view types they were given before.
        buildViewTypeMaps();

        // Finally call the superclass implementation of this method to notify
        // the ListView.
        super.notifyDataSetChanged();
    }

    /**
     * Returns the flat position of a header or item, or -1 if absent. The scan compares by
     * reference, so an equal but distinct object is not found. Only hits are cached; a miss
     * rescans on every call.
     */
    public int getPosition(Object item) {
        if (mGetPositionCache != null) {
            Integer cachedObjPosition = mGetPositionCache.get(item);
            if (cachedObjPosition != null) {
                return cachedObjPosition;
            }
        } else {
            // Build a new cache
            mGetPositionCache = new HashMap<>();
        }

        int objIndex = 0;
        int position = -1;

        for (S section : mItems.keySet()) {
            if (mShowSections) {
                // A section is checked before its items because its header row comes first.
                if (item == section) {
                    position = objIndex;
                    mGetPositionCache.put(item, position);
                    break;
                }
                objIndex++;
            }

            for (I listItem : mItems.get(section)) {
                if (item == listItem) {
                    position = objIndex;
                    mGetPositionCache.put(item, position);
                    break;
                }
                objIndex++;
            }

            // Ends the outer loop once the inner loop has found the item.
            if (position != -1) {
                break;
            }
        }
        return position;
    }

    /**
     * Returns the section owning an item, or a header's own section. Throws
     * IllegalArgumentException for an object not in the adapter. With sections hidden it reports
     * an assertion failure and returns null.
     */
    public S getSection(Object item) {
        if (mShowSections) {
            if (mGetSectionCache != null) {
                S cachedSectionObj = mGetSectionCache.get(item);
                if (cachedSectionObj != null) {
                    return cachedSectionObj;
                }
            } else {
                // Build a new cache
                mGetSectionCache = new HashMap<>();
            }

            int position = getPosition(item);
            // getPosition returns -1 when the item is not in the adapter
            if (position == -1) {
                throw new IllegalArgumentException("Item not found");
            }

            int objIndex = 0;
            S section = null;

            for (S sectionObj : mItems.keySet()) {
                if (position == objIndex) {
                    section = sectionObj;
                    mGetSectionCache.put(item, sectionObj);
                    break;
                }

                objIndex++;
                List<I> listItems = mItems.get(sectionObj);
                int itemCount = listItems.size();
                // With A holding 2 items, the rows are A=0, its items at 1 and 2, and B=3. For
                // position 2, objIndex is 1 after A's header and 2 < 1 + 2, so the result is A.
                if (position < objIndex + itemCount) {
                    section = sectionObj;
                    mGetSectionCache.put(item, sectionObj);
                    break;
                }

                objIndex += itemCount;
            }

            if (section == null) {
                throw new IllegalArgumentException("Item not found");
            }

            return section;
        } else {
            LFLog.assertFail("LUFramework", "cannot get section when sections not being shown.");
            return null;
        }
    }

    public boolean isSectionHeader(int position) {
        GetListItemCacheItem listItem = getListItem(position);
        return listItem != null && listItem.isSectionHeader;
    }

    public List<I> getSectionItems(S section) {
        return mItems.get(section);
    }

    public boolean isShowingSections() {
        return mShowSections;
    }

    /**
     * Showing or hiding headers shifts every position, so all caches are dropped through
     * notifyDataSetChanged.
     */
    public void setShowSections(boolean showSections) {
        if (showSections != mShowSections) {
            mShowSections = showSections;
            notifyDataSetChanged();
        }
    }

    /**
     * Maps a flat position to its header or item and caches the result by position. Throws
     * IndexOutOfBoundsException past the last row.
     */
    private GetListItemCacheItem getListItem(int position) {
        if (mGetListItemCache != null) {
            GetListItemCacheItem cacheObj = mGetListItemCache.get(position);
            if (cacheObj != null) {
                return cacheObj;
            }
        } else {
            // Build a new cache
            mGetListItemCache = new SparseArray<>();
        }

        GetListItemCacheItem listItem = null;
        int objIndex = 0;

        for (S section : mItems.keySet()) {
            if (mShowSections && position == objIndex) {
                listItem = new GetListItemCacheItem(section, true);
                mGetListItemCache.put(position, listItem);
                break;
            }
            if (mShowSections) {
                objIndex++;
            }

            List<I> items = mItems.get(section);
            int itemCount = items.size();

            // With sections hidden, A holding 2 items and B holding 3, position 3 fails A's test 3
            // < 0 + 2, so objIndex becomes 2. B then matches 3 < 2 + 3 and returns B's item at
            // index 1.
            if (position < objIndex + itemCount) {
                int listPosition = position - objIndex;
                I item = items.get(listPosition);
                listItem = new GetListItemCacheItem(item, false);
                mGetListItemCache.put(position, listItem);
                break;
            }

            objIndex += itemCount;
        }

        if (listItem == null) {
            throw new IndexOutOfBoundsException("Invalid index: " + position);
        }
        return listItem;
    }

    /**
     * One counter numbers both maps from 0 in first-seen order, so section and item types never
     * collide and all stay below getViewTypeCount; types numbered after the list read that count
     * are reported as IGNORE_ITEM_VIEW_TYPE. A class used for both sections and items gets
     * two separate types. Section classes are registered only while sections are shown.
     */
    private void buildViewTypeMaps() {
        if (mSectionsViewTypeMap == null || mItemsViewTypeMap == null) {
            mItemsViewTypeMap = new HashMap<>();
            mSectionsViewTypeMap = new HashMap<>();
        }

        int viewType = mSectionsViewTypeMap.size() + mItemsViewTypeMap.size();

        for (S section : mItems.keySet()) {
            if (mShowSections) {
                Class<?> sectionClass = section.getClass();
                if (!mSectionsViewTypeMap.containsKey(sectionClass)) {
                    mSectionsViewTypeMap.put(sectionClass, viewType);
                    viewType++;
                }
            }

            for (I item : mItems.get(section)) {
                Class<?> itemClass = item.getClass();
                if (!mItemsViewTypeMap.containsKey(itemClass)) {
                    mItemsViewTypeMap.put(itemClass, viewType);
                    viewType++;
                }
            }
        }
    }

    private void bindView(View view, GetListItemCacheItem listItem) {
        if (listItem.isSectionHeader) {
            S section = listItem.getAsSection();
            mSectionedHeaderTemplate.bindView(view, section, mItems.get(section));
        } else {
            I item = listItem.getAsItem();
            mListItemTemplate.bindView(view, item);
        }
    }

    private View inflateView(GetListItemCacheItem listItem, ViewGroup parent) {
        int resource;

        if (listItem.isSectionHeader) {
            S section = listItem.getAsSection();
            resource = mSectionedHeaderTemplate.getLayoutResource(section, mItems.get(section));
        } else {
            resource = mListItemTemplate.getLayoutResource(listItem.getAsItem());
        }
        return getLayoutInflater().inflate(resource, parent, false);
    }

    private View inflateDropDownView(GetListItemCacheItem listItem, ViewGroup parent) {
        int resource;

        if (listItem.isSectionHeader) {
            S section = listItem.getAsSection();
            resource = mSectionedHeaderTemplate.getDropDownLayoutResource(section, mItems.get(section));
        } else {
            resource = mListItemTemplate.getDropDownLayoutResource(listItem.getAsItem());
        }
        return getLayoutInflater().inflate(resource, parent, false);
    }

    protected LayoutInflater getLayoutInflater() {
        return mLayoutInflater;
    }

    /**
     * Holds either a section or an item; isSectionHeader tells which of the unchecked casts is
     * valid.
     */
    private class GetListItemCacheItem {
        private final Object object;
        private final boolean isSectionHeader;

        public GetListItemCacheItem(Object object, boolean isSectionHeader) {
            this.object = object;
            this.isSectionHeader = isSectionHeader;
        }

        public S getAsSection() {
            return (S)object;
        }

        public I getAsItem() {
            return (I)object;
        }
    }
}
