package com.obletix.mobile.ui.templates.table;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.obletix.mobile.foundation.LFLog;
import com.obletix.mobile.foundation.util.LFReflectionUtils;
import com.obletix.mobile.manager.util.LMClassUtils;
import com.obletix.mobile.ui.R;
import com.obletix.mobile.ui.templates.adapter.LUDelegateBaseAdapter;
import com.obletix.mobile.ui.templates.fragment.LUBaseFragment;

import java.util.HashMap;
import java.util.Map;

/**
 * Table view template class used interface with {@link LUTableViewTemplate.Listener} to bind table cell data
 */
@SuppressWarnings("UnusedParameters")
public abstract class LUTableViewTemplate extends FrameLayout implements LUTableCellTemplate.Listener,
        LUDelegateBaseAdapter.Delegate, ViewTreeObserver.OnGlobalLayoutListener {
	
	/**
	 * Table view style type
	 */
	public enum TableViewStyle {		
		/**
		 * Plain table has no sections or headers
		 */
		PLAIN, 
		
		/**
		 * Sectioned table can be divided into sections with headers
		 */
		SECTIONED		
	}
	
	/**
	 * Listener used to resolve the section header class type for a section
	 */
	public interface OnGetSectionHeaderClassTypeListener {
		/**
		 * Query the section header layout class type
		 * @param tableView to query
		 * @param section index
		 * @return class type, must implement {@link LUTableViewItem} interface
		 */
		Class<? extends LUTableSectionHeaderTemplate> getSectionHeaderLayoutClassType(LUTableViewTemplate tableView,
				int section);
	}
	
	/**
	 * Listener used to resolve the cell class type for an item
	 */
	public interface OnGetCellClassTypeListener {
		/**
		 * Query the cell layout class type
		 * @param tableView to query
		 * @param section index
		 * @param item index
		 * @return class type, must implement {@link LUTableViewItem} interface
		 */
		Class<? extends LUTableCellTemplate> getCellLayoutClassType(LUTableViewTemplate tableView, int section,
				int item);
	}
	
	/**
	 * Table view template listener used to bind cell data and receive table events
	 */
	public interface Listener {
		
		/**
		 * Query the total number of section headers displayed by the table
		 * @param tableView to query
		 * @return group section count
		 */
		int getHeaderCount(LUTableViewTemplate tableView);
		
		/**
		 * Query the section item given the section index
		 * @param tableView to query
		 * @return section item
		 */
		Object getHeaderItem(LUTableViewTemplate tableView, int section);
		
		/**
		 * Query the total number of child items visible in a section
		 * @param tableView to query
		 * @param section index
		 * @return child item count
		 */
		int getCellCount(LUTableViewTemplate tableView, int section);
		
		/**
		 * Query the child item given the section and item index
		 * @param tableView to query
		 * @return child item
		 */
		Object getCellItem(LUTableViewTemplate tableView, int section, int item);
		
		/**
		 * Returns whether a section header should be enabled
		 * @param tableView to query
		 * @param section index
		 * @return true if the section header is enabled, otherwise false
		 */
		boolean isHeaderEnabled(LUTableViewTemplate tableView, int section);
		
		/**
		 * Returns whether an item in a section should be enabled
		 * @param tableView to query
		 * @param section index
		 * @param item index
		 * @return true if the item is enabled, otherwise false
		 */
		boolean isCellEnabled(LUTableViewTemplate tableView, int section, int item);
		
		/**
		 * Bind the cell view to the object within the model data for the specified section and item
		 * @param tableView to query
		 * @param cell to bind
		 * @param section index of the item in the data source
		 * @param item index in the section at the specified section
		 */
		void bindCellView(LUTableViewTemplate tableView, LUTableCellTemplate cell, int section, int item);
		
		/**
		 * Bind the section header to the object within the model data for the specified section
		 * @param tableView to query
		 * @param header to bind
		 * @param section index
		 */
		void bindHeaderView(LUTableViewTemplate tableView, LUTableSectionHeaderTemplate header, int section);
		
		/**
		 * Triggered when the cell is primary activated (ie: click, tap)
		 * @param tableView to query
		 * @param cell selected
		 * @param section index
		 * @param item index of the section at the specified section
		 * @return true if successfully handled, otherwise false
		 */
		boolean onPrimaryActivationForCell(LUTableViewTemplate tableView, LUTableCellTemplate cell, int section,
				int item);
		
		/**
		 * Triggered when the cell is secondary activated
		 * @param tableView to query
		 * @param cell selected
		 * @param section index
		 * @param item index of the section at the specified section
		 */
		void onSecondaryActivationForCell(LUTableViewTemplate tableView, LUTableCellTemplate cell, int section,
				int item);
		
		/**
		 * Triggered when the cell is tertiary activated
		 * @param tableView to query
		 * @param cell which was activated
		 * @param section index
		 * @param item index of the section at the specified section
		 */
		void onTertiaryActivationForCell(LUTableViewTemplate tableView, LUTableCellTemplate cell, int section,
				int item);

		/**
		 * Triggered when a section header is primary activated
		 * @param tableView to query
		 * @param sectionHeader selected
		 * @param section the header is for
		 * @return true if successfully handled, otherwise false
		 */
		boolean onPrimaryActivationForSectionHeader(LUTableViewTemplate tableView,
				LUTableSectionHeaderTemplate sectionHeader, int section);

		/**
		 * Triggered when table view begins scrolling
		 * @param tableView that has started scrolling.
		 */
		void onTableViewBeginScroll(LUTableViewTemplate tableView);

		/**
		 * Triggered when a cell is requested be to deleted
		 * @param tableView to query
		 * @param cell to be deleted
		 * @param section cell belongs to
		 * @param item index belonging to the section
		 */
		void onRequestDeleteCell(LUTableViewTemplate tableView, LUTableCellTemplate cell, int section, int item);
	}
	
	/**
	 * At most one overlay is attached at a time; this stays non-null from attach until detach.
	 */
	private View	mOverlayView;				///< overlay view attached to the table body
	private View	mTableHeaderView;		    ///< table header view
	    											
	private boolean mAllowDeleteCell;
	private LUDelegateBaseAdapter mAdapter;		///< adapter
	private Listener mListener;					///< table layout listener
	/**
	 * Only one of mCellClassType and mOnGetCellClassTypeListener can be non-null at once; the
	 * setters throw otherwise. The section header pair follows the same rule.
	 */
	private Class<? extends LUTableCellTemplate> mCellClassType;			///< cell object type
	private Class<? extends LUTableSectionHeaderTemplate> mSectionHeaderClassType; ///< section object type
	private OnGetCellClassTypeListener mOnGetCellClassTypeListener;		///< if object type is null, this listener will be used
	private OnGetSectionHeaderClassTypeListener mOnGetSectionHeaderClassTypeListener; ///< if object type is null, this listener will be used
	/**
	 * Keyed by template class. The entry for a replaced class type is dropped, and the whole map
	 * is cleared whenever the adapter is replaced.
	 */
	private Map<Class<? extends LUTableViewItem>, Integer> mLayoutResourceCache; ///< layout resource cache
	
	/**
	 * Create a new instance of the table view from the class named by the config key
	 * 
	 * @param fragment this view is being hosted in
	 */
	public static LUTableViewTemplate getInstance(final String type,
			final LUBaseFragment fragment) {
		// The class is chosen by the config key and must have a constructor taking a single
		// LUBaseFragment.
		return (LUTableViewTemplate) LMClassUtils.getClassInstanceFromConfigKey(type, new LMClassUtils.ConstructorParameter(
				LUBaseFragment.class, fragment));
	}
	
	/**
	 * Default constructor of LUTableViewTemplate
	 * @param fragment view is being hosted in
	 */
	public LUTableViewTemplate(LUBaseFragment fragment) {
		// The setup hooks below run before any subclass constructor body, so subclass fields,
		// final ones included, are still unset inside them. The cache is created before the hooks
		// so that type setters called from them can use it.
		super(fragment.getContext());
		setBackgroundColor(Color.TRANSPARENT);
		
		// setup defaults
		setAllowDeleteCell(false);
		
		// create layout resource cache
		mLayoutResourceCache = new HashMap<Class<? extends LUTableViewItem>, Integer>();
		
		// view rigging
		setupCell();
		setupHeader();
		setupTableHeader();
		// Runs last and assigns mAdapter directly, so an overridden setAdapter is not called and a
		// subclass list view does not receive the adapter here.
		setupAdapter();
	}

	/**
	 * index is a flat adapter position, the value that scrollToSectionAtIndex computes from
	 * section and item.
	 */
	public abstract void scrollToRowAtIndex(final int index, final boolean animated);
	
	/**
	 * Scroll to the specified section and row index path.
	 * @see #scrollToRowAtIndex(int, boolean)
	 */
	public abstract void scrollToSectionAtIndex(final int section, final int item, final boolean animated);
	
	/**
	 * No-op here; only subclasses that own an inner list apply it.
	 */
	public void setTablePadding(int left, int top, int right, int bottom) {
		// defer to subclass
	}
	
	/**
	 * No-op here; only subclasses that own an inner list apply it.
	 */
	public void setTableMargin(int left, int top, int right, int bottom) {
		// defer to subclass
	}
	
	public abstract Drawable getDivider();
	
	public abstract Drawable getSelector();
	
	public abstract void setDivider(Drawable divider);
	
	public abstract void setSelector(Drawable selector);
	
	/**
	 * Returns whether a details fragment can be shown
	 */
	public boolean canShowDetailsFragment() {
		// show that this base implementation does not support showing details fragment
		return false;
	}
	
	/**
	 * Show the details fragment for the specified cell
	 */
	public void showDetailsFragment(final LUBaseFragment fragment, final LUTableCellTemplate cell, final int section,
            final int item) {
		// this base implementation does not support showing details fragment
		throw( new UnsupportedOperationException("showDetailsFragment() not supported") );
	}
	
	/**
	 * Dismiss the details fragment
	 */
	public void dismissDetailsFragment(final boolean animated) {
		// this base implementation does not support showing details fragment
		throw( new UnsupportedOperationException("dismissDetailsFragment() not supported") );
	}
	
	/**
	 * Reload the table data, forcing the table to refresh with data from the data changed callback
	 */
	public void reloadTableData(boolean resetAdapter) {		
		// resetAdapter is ignored here. Nothing happens once setListener(null) has cleared the
		// adapter.
		if (null != mAdapter) {
			mAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Clear the filter text from the table view
	 */
	public void clearFilterText() {
		throw new IllegalStateException("clearFilterText() not implemented yet");
	}
	
	/**
	 * Attaches the specified overlay view to the table body.
	 * @param overlayView UI overlay view to attach
	 */
	public void attachOverlayViewToTableBody(final View overlayView) {
		// This check runs before the argument check, so a second attach is rejected until
		// detachOverlayViewFromTableBody is called.
		if (null != mOverlayView) {
			LFLog.assertFail("LUFramework", "An overlay view is already being shown");
			return;
		}
		
		if (null == overlayView) {
			LFLog.assertFail("LUFramework", "Overlay view cannot be null");
			return;
		}
		
		mOverlayView = overlayView;		
		addView(mOverlayView);		
		// Positioning below the table header waits for the next global layout, when the header
		// height has been measured.
		registerGlobalLayoutListener();
	}
	
	/**
	 * Detaches the previously attached overlay view from the table body.
	 * No action is taken if there is no overlay view currently attached.
	 */
	public void detachOverlayViewFromTableBody() {		
		if (null != mOverlayView) {
			// Runs before mOverlayView is cleared, because removal finds the observer through the
			// overlay view.
			removeGlobalLayoutListener();
			removeView(mOverlayView);
			mOverlayView = null;
		}
	}
	
	/**
	 * Get the table view template listener
	 */
	public Listener getListener() {
		return mListener;
	}
	
	/***
	 * Set the table view template listener
	 */
	public void setListener(Listener listener) {
		// Drops the adapter and clears the cache. A later non-null listener does not create a new
		// adapter, while getTableViewStyle and setTableViewStyle dereference mAdapter directly.
		if (listener == null) {
			// clear out the adapter
			setAdapter(null);
		}
		
		// set the listener
		mListener = listener;
	}
	
	/**
	 * Get the cell class type, this is used when {@link OnGetCellClassTypeListener} is not assigned a value
	 */
	public Class<? extends LUTableCellTemplate> getCellClassType() {
		return mCellClassType;
	}
	
	/**
	 * Set the cell class type, this must have getLayoutResource() static method implemented so that
	 * layout can be reused among object instances which implement it
	 */
	public void setCellClassType(Class<? extends LUTableCellTemplate> cellClassType) {
		// throw exception
		if (cellClassType != null && mOnGetCellClassTypeListener != null) {
			// Passing null is always allowed, so switching to the listener means clearing the
			// class type first.
			throw new UnsupportedOperationException("Cannot set cell class type when cell class type listener is "
					+ "assigned");
		}
		
		// Only the old fixed type's cache entry is removed. Entries for classes returned by the
		// listener stay until setAdapter clears the map.
		if (cellClassType != mCellClassType) {
			if (mCellClassType != null) {
				// remove old cell class to clear from cache
				mLayoutResourceCache.remove(mCellClassType);
			}
			
			// save new class to type
			mCellClassType = cellClassType;
		}
		
	}
	
	/**
	 * Get the section header class type, this is used when {@link OnGetSectionHeaderClassTypeListener} is not
	 * assigned a value
	 */
	public Class<? extends LUTableSectionHeaderTemplate> getSectionHeaderClassType() {
		return mSectionHeaderClassType;
	}
	
	/**
	 * Set the section header class type, this must have getLayoutResource() static method implemented so that
	 * layout can be reused among object instances which implement it
	 */
	public void setSectionHeaderClassType(Class<? extends LUTableSectionHeaderTemplate> sectionHeaderClassType) {
		// throw exception
		if (sectionHeaderClassType != null && mOnGetSectionHeaderClassTypeListener != null) {
			throw new UnsupportedOperationException(
					"Cannot set section header class type when section header class listener " + "is assigned");
		}
		
		if (sectionHeaderClassType != mSectionHeaderClassType) {
			if (mSectionHeaderClassType != null) {
				// remove old section header from cache
				mLayoutResourceCache.remove(mSectionHeaderClassType);
			}
			
			// save new section header class type
			mSectionHeaderClassType = sectionHeaderClassType;
		}
	}

	/**
	 * Gets the currently assigned table header view.
	 * @return currently assigned table header view
	 */
	public View getTableHeaderView() {
		return mTableHeaderView;
	}

	/**
	 * Sets the table header view.
	 * @param tableHeaderView header view to set
	 */
	public void setTableHeaderView(final View tableHeaderView) {
		mTableHeaderView = tableHeaderView;
	}

	/**
	 * Gets the style displayed by the table view template.
	 * @return style displayed by the table view
	 */
	public TableViewStyle getTableViewStyle() {
		// Needs an adapter; after setListener(null), mAdapter is null.
		return mAdapter.getShowSectionHeaders() ? TableViewStyle.SECTIONED : TableViewStyle.PLAIN;
	}
	
	/**
	 * Sets the style displayed by the table view template
	 * @param tableViewStyle style displayed by the table view
	 */
	public void setTableViewStyle(final TableViewStyle tableViewStyle) {
		mAdapter.setShowSectionHeaders(tableViewStyle == TableViewStyle.SECTIONED);
	}
	
	/**
	 * Get the value which controls whether the delete option should be available for cells
	 * @return boolean
	 */
	public boolean getAllowDeleteCell() {
		return mAllowDeleteCell;
	}
	
	/**
	 * Set the value which controls whether the delete option should be available for cells
	 * @param value - boolean
	 */
	public void setAllowDeleteCell(boolean value) {
		mAllowDeleteCell = value;
	}
	
	/**
	 * Get the adapter
	 */
	protected LUDelegateBaseAdapter getAdapter() {
		return mAdapter;
	}
	
	/**
	 * Set the adapter
	 */
	protected void setAdapter(LUDelegateBaseAdapter adapter) {
		mAdapter = adapter;
		// Cleared on every replacement, including with null, because cached resources are tied to
		// the adapter in use.
		mLayoutResourceCache.clear();
	}
	
	/**
	 * Get the cell class type listener, this is used when the cell class type is not assigned
	 */
	public OnGetCellClassTypeListener getOnGetCellClassTypeListener() {
		return mOnGetCellClassTypeListener;
	}
	
	/**
	 * Set the cell class type listener, this can only be set if the cell class type is not assigned
	 */
	public void setOnGetCellClassTypeListener(OnGetCellClassTypeListener cellClassTypeListener) {
		// throw exception
		if (cellClassTypeListener != null && mCellClassType != null) {
			throw new UnsupportedOperationException("Cannot set listener when cell class type is assigned");
		}
		
		// save listener
		mOnGetCellClassTypeListener = cellClassTypeListener;
	}
	
	/**
	 * Get the section header class type listener, this is used when the section header class type is not assigned
	 */
	public OnGetSectionHeaderClassTypeListener getOnGetSectionHeaderClassTypeListener() {
		return mOnGetSectionHeaderClassTypeListener;
	}
	
	/**
	 * Set the section header class type listener, this can only be set if the section header class type is not
	 * assigned
	 */
	public void setOnGetSectionHeaderClassTypeListener(
			OnGetSectionHeaderClassTypeListener sectionHeaderClassTypeListener) {
		// throw exception
		if (sectionHeaderClassTypeListener != null && mSectionHeaderClassType != null) {
			throw new UnsupportedOperationException("Cannot set listener when section header class type is assigned");
		}
		
		// save listener
		mOnGetSectionHeaderClassTypeListener = sectionHeaderClassTypeListener;
	}
	
	/**
	 * Adapter delegate callbacks, forwarded to {@link Listener}
	 */
	@Override
	public void bindHeaderView(View view, int section) {
		LUTableSectionHeaderTemplate header = (LUTableSectionHeaderTemplate) view;
		mListener.bindHeaderView(this, header, section);
	}
	
	@Override
	public Object getHeader(int section) {
		return mListener.getHeaderItem(this, section);
	}
	
	@Override
	public int getHeaderCount() {
		return mListener.getHeaderCount(this);
	}
	
	@Override
	public int getHeaderDropDownLayoutResource(int section) {
		// this currently uses the same layout resource
		return getHeaderLayoutResource(section);
	}
	
	@Override
	public int getHeaderLayoutResource(int section) {
		Class<? extends LUTableSectionHeaderTemplate> cls;
		// A fixed class type takes precedence over the listener; the setters keep both from being
		// set together.
		if (mSectionHeaderClassType != null) {
			// use the class type
			cls = mSectionHeaderClassType;
		} else if (mOnGetSectionHeaderClassTypeListener != null) {
			// use the section header type listener
			cls = mOnGetSectionHeaderClassTypeListener.getSectionHeaderLayoutClassType(this, section);
		} else {
			LFLog.assertFail("LUTableLayout",
					"Table header type undefined, setSectionHeaderClassType() or "
							+ "setOnGetSectionHeaderClassTypeListener() must be called");
			// The -1 returned here is not cached, so every call repeats the assertion.
			return -1;
		}
		
		// use cache to store layout resources
		Integer resource = mLayoutResourceCache.get(cls);
		if (resource == null) {
			// resolve and cache the layout resource for this class type
			resource = getLayoutResource(cls);
			// Each class is resolved once. A -1 from a failed lookup is cached too and is not
			// retried until the cache is cleared.
			mLayoutResourceCache.put(cls, resource);
		}
		
		return resource;
	}
	
	@Override
	public boolean isHeaderEnabled(int section) {
		return mListener.isHeaderEnabled(this, section);
	}
	
	@Override
	public void bindItemView(View view, int section, int item) {
		LUTableCellTemplate cell = (LUTableCellTemplate) view;
		mListener.bindCellView(this, cell, section, item);
		// Set after binding so the cell's activation callbacks reach this table. The vertical
		// table clears it again when the view is scrapped.
		cell.setListener(this);
	}
	
	@Override
	public Object getItem(int section, int item) {
		return mListener.getCellItem(this, section, item);
	}
	
	@Override
	public int getItemCount(int section) {
		return mListener.getCellCount(this, section);
	}
	
	@Override
	public int getItemDropDownLayoutResource(int section, int item) {
		// this currently uses the same layout resource
		return getItemLayoutResource(section, item);
	}
	
	@Override
	public int getItemLayoutResource(int section, int item) {
		Class<? extends LUTableCellTemplate> cls;
		if (null != mCellClassType) {
			// use the class type
			cls = mCellClassType;
		} else if (null != mOnGetCellClassTypeListener) {
			// use the cell type listener
			cls = mOnGetCellClassTypeListener.getCellLayoutClassType(this, section, item);
		} else {
			LFLog.assertFail("LUTableLayout",
					"Table cell type undefined, setCellClassType() or setOnGetCellClassTypeListener() "
							+ "must be called");
			return -1;
		}
		
		// use cache to store layout resources
		Integer resource = mLayoutResourceCache.get(cls);
		if (resource == null) {
			// resolve and cache the layout resource for this class type
			resource = getLayoutResource(cls);
			mLayoutResourceCache.put(cls, resource);
		}
		
		return resource;
	}
	
	@Override
	public boolean isItemEnabled(int section, int item) {
		return mListener.isCellEnabled(this, section, item);
	}
	
	@Override
	public boolean canRecycleView(View view, Object value, boolean isSection) {
		// A recycled view is reused only for the same kind of row: section header views for
		// sections, any other view for cells.
		return isSection == (view instanceof LUTableSectionHeaderTemplate);
	}
	
	@Override
	public void onGlobalLayout() {
		// Removed first so this runs once per attach. If the header height is still 0, the overlay
		// is not positioned and no retry happens.
		removeGlobalLayoutListener();
		
		if (null == mOverlayView) {
			// nothing to do
			return;
		}
		
		int height = getTableHeaderViewHeight();
		if (height <= 0) {
			// nothing to do
			return;
		}
		
		ViewGroup.LayoutParams layoutParams = mOverlayView.getLayoutParams();
		if (!(layoutParams instanceof FrameLayout.LayoutParams)) {
			LFLog.assertFail("LUFramework", "Overlay view does not support FrameLayoutParams");
			return;
		}
		
		FrameLayout.LayoutParams frameLayoutParams = (FrameLayout.LayoutParams) layoutParams;
		
		// place the overlay below the table header view
		frameLayoutParams.gravity = Gravity.TOP;
		// Example: a header measured at 120px gives topMargin 120, so the overlay begins below the
		// header.
		frameLayoutParams.topMargin = height;
		mOverlayView.requestLayout();
	}
	
	/**
	 * Setup the item cell
	 */
	protected void setupCell() {
		
	}
	
	/**
	 * Setup the section header cell
	 */
	protected void setupHeader() {
		
	}
	
	/**
	 * Setup the table header view
	 */
	protected void setupTableHeader() {
		
	}
	
	/**
	 * Setup the adapter
	 */
	protected void setupAdapter() {
		mAdapter = new LUDelegateBaseAdapter(getContext(), this);
	}
	
	/**
	 * Return the position of the associated cell in the adapter.
	 * @param cell for which to retrieve the adapter position.
	 * @return the position of the specified cell, -1 if not found.
	 */
	protected int getAdapterPositionForCell(final LUTableCellTemplate cell) {
		int position = -1;
		// The adapter writes this tag when binding a view. A cell without it yields -1, and
		// section and item lookups then receive -1.
		final Object positionTag = cell.getTag(R.id.lu_delegate_base_adapter_position_tag);
		if (positionTag instanceof Integer) {
			position = (Integer)positionTag;
		} else {
			LFLog.assertFail("LUFramework", "tag must be Integer type");
		}
		return position;
	}
	
	/**
	 * Registers the global layout listener for the overlay view, if available
	 */
	@SuppressWarnings("deprecation")
	private void registerGlobalLayoutListener() {		
		if (null == mOverlayView) {
			// nothing to do
			return;
		}
		
		final ViewTreeObserver viewTreeObserver = mOverlayView.getViewTreeObserver();
		
		// Adding a listener to a ViewTreeObserver that is no longer alive throws
		// IllegalStateException.
		if (null == viewTreeObserver || !viewTreeObserver.isAlive()) {
			// observer is not usable
			return;
		}
		
		viewTreeObserver.addOnGlobalLayoutListener(this);		
	}
	
	/**
	 * Unregisters the global layout listener for the overlay view, if available
	 */
	@SuppressWarnings("deprecation")
	protected void removeGlobalLayoutListener() {
		if (null == mOverlayView) {
			// nothing to do
			return;
		}		

		final ViewTreeObserver viewTreeObserver = mOverlayView.getViewTreeObserver();
		
		if (null == viewTreeObserver || !viewTreeObserver.isAlive()) {
			// observer is not usable
			return;
		}
		
		// The deprecated name is used because removeOnGlobalLayoutListener is only available from
		// API 16.
		viewTreeObserver.removeGlobalOnLayoutListener(this);		
	}
	
	protected int getLayoutResource(final Class<? extends LUTableViewItem> objectType) {
		int id = -1;
		// use reflection to call static method getLayoutResource on the class type
		if (objectType == null) {
			LFLog.assertFail("LUTableLayout", "Class type is null");
		} else {
			
			// Calls a static no-argument method on the class. A null result is treated as the
			// method being absent.
			Integer layoutResource = (Integer) LFReflectionUtils.tryInvokeMethod("getLayoutResource", objectType,
					new Object[0]);
			if (layoutResource == null) {
				LFLog.assertFail("LUTableLayout", "Table item template must implement method: getLayoutResource");
			} else {
				id = layoutResource;
			}
		}
		
		// -1 for a null class or a missing method.
		return id;
	}
	
	/**
	 * The table header view height
	 * @return measured view height of header view
	 */
	abstract protected int getTableHeaderViewHeight();
}
