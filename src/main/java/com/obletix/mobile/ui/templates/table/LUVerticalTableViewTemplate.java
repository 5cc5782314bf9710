package com.obletix.mobile.ui.templates.table;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;

import com.obletix.mobile.foundation.LFLog;
import com.obletix.mobile.ui.R;
import com.obletix.mobile.ui.templates.adapter.LUDelegateBaseAdapter;
import com.obletix.mobile.ui.templates.fragment.LUBaseFragment;
import com.obletix.mobile.ui.templates.list.LUListViewTemplate;
import com.obletix.mobile.ui.util.LUViewUtils;

/**
 * List layout class acts as a container for {@link LUTableCellTemplate} and {@link LUTableSectionHeaderTemplate}
 * which make up each item/section.
 */
@SuppressWarnings("UnusedParameters")
public class LUVerticalTableViewTemplate extends LUTableViewTemplate implements AdapterView.OnItemClickListener,
		AbsListView.RecyclerListener, LUBaseFragment.ContextMenuListener, View.OnCreateContextMenuListener,
        AbsListView.OnScrollListener {

	/**
	 * Menu item id that onContextItemSelected matches.
	 */
	private static final int CONTEXT_MENU_ID_DELETE = 1;
	
	private final LUListViewTemplate mListView;
	private View mHeaderView;
	private LUTableCellTemplate mContextMenuCell;

    /**
     * Create a new instance of the list view
     *
     * @param fragment this view is being hosted in
     */
	public LUVerticalTableViewTemplate(LUBaseFragment fragment) {
        super(fragment);

		// Registered so the fragment forwards context item selections to onContextItemSelected.
		fragment.addContextMenuListener(this);

		// Clears the transparent background that the base constructor set.
		LUViewUtils.setBackground(this, null);
		
		// mListView is assigned only here, after super() returns. Base setup hooks and overrides
		// called from the base constructor see it as null.
		mListView = createListView(fragment.getContext());
		mListView.setOnItemClickListener(this);
		mListView.setOnScrollListener(this);
		mListView.setRecyclerListener(this);
		
		// Applies only below API 11.
		if( Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ) {
			// disable drawing and scrolling caches on older platforms
			mListView.setDrawingCacheEnabled(false);
			mListView.setScrollingCacheEnabled(false);
		}
	}

    @Override
	public void scrollToRowAtIndex(final int index, final boolean animated) {
		LUViewUtils.scrollToRowAtIndex(mListView, index, animated);
	}

    /**
     * Scroll to the specified section and row index path.
     */
    @Override
	public void scrollToSectionAtIndex(final int section, final int item, final boolean animated) {
		// Converts section and item to the flat position that scrollToRowAtIndex expects.
		int pos = getAdapter().getAdapterPosition(section, item);
		scrollToRowAtIndex(pos, animated);
	}

    @Override
	/**
	 * Get the divider drawable
	 */
	public Drawable getDivider() {
		return mListView.getDivider();
	}

    @Override
	/**
	 * Set the divider drawable
	 */
	public void setDivider(Drawable divider) {
		mListView.setDivider(divider);
	}

    @Override
	/**
	 * Get the selector drawable
	 */
	public Drawable getSelector() {
		return mListView.getSelector();
	}

    @Override
	/**
	 * Set the selector drawable
	 */
	public void setSelector(Drawable selector) {
		mListView.setSelector(selector);
	}

    /**
     * mListView is null while the base constructor runs, so the list is updated only when it
     * exists.
     */
    @Override
	protected void setAdapter(LUDelegateBaseAdapter adapter) {
		// set the list view's base adapter
		if (mListView != null) {
			mListView.setAdapter(adapter);
		}
		
		super.setAdapter(adapter);
	}
	
	/**
	 * Showing a details fragment is not supported by this table view
	 */
	public void showDetailsFragment(final LUBaseFragment fragment, final LUTableCellTemplate cell, final int section,
			final int item) {
		throw( new IllegalStateException("showDetailsFragment() not implemented") );
	}
	
	/**
	 * Reload the table data, optionally resetting the list view's adapter
	 */
	public void reloadTableData(boolean resetAdapter) {
		// clear cached for the adapter
		final LUDelegateBaseAdapter delegateAdapter = getAdapter();
		if (null != delegateAdapter) {
			// Cleared before either path so the list reads fresh counts and items.
			delegateAdapter.clearDataSetCache();
		}
		
		// if we need to reset the adapter or don't already have one, set the adapter.  otherwise, just notify the
		// data set changed.
		if (resetAdapter || mListView.getAdapter() == null) {			
			// The list has no adapter until the first call here, because the base constructor
			// builds the adapter before mListView exists.
			mListView.setAdapter(delegateAdapter);
		} else {
			if (null != delegateAdapter) {
				delegateAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Setup the table header view
	 */
	@Override
	public void setTableHeaderView(final View headerView) {
		super.setTableHeaderView(headerView);
		
		// Only the header added through this method is removed; header views added elsewhere
		// remain.
		if(mListView.getHeaderViewsCount() > 0 && null != mHeaderView) {
			mListView.removeHeaderView(mHeaderView);
			mHeaderView = null;
		}
		
		mHeaderView = headerView;
		
		if( null != mHeaderView ) {
			mListView.addHeaderView(mHeaderView);
		}
		
		final ListAdapter delegateAdapter = mListView.getAdapter();
		if( null != delegateAdapter ) {
			// The adapter is set again so the list picks up the changed header views.
			mListView.setAdapter(delegateAdapter);
		}
	}
	
	/**
	 * The table header view height
	 * @return measured view height of header view
	 */
	@Override
	protected int getTableHeaderViewHeight() {	
		if (null != mHeaderView) {
			// The measured height is 0 until the first measure pass.
			return mHeaderView.getMeasuredHeight();
		}
		
		return 0;
	}
    
    @Override
    public void bindItemView(View view, int section, int item) {
        super.bindItemView(view, section, item);
        
        // Registration happens at bind time, so changing setAllowDeleteCell affects only cells
        // bound afterwards.
        if(getAllowDeleteCell()) {
        	//Only register this if delete is allowed
        	view.setOnCreateContextMenuListener(this);
        }
    }
	
	/**
	 * Create the list view used by table layout
	 * @param context to inflate the view
	 * @return list view template instance
	 */
	protected LUListViewTemplate createListView(Context context) {
		// inflate layout
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// With attachToRoot true, inflate returns this view, so the lookup searches the inflated
		// children.
		View view = inflater.inflate(R.layout.lu_vertical_table_layout_template, this, true);
		
		// get list view element
		return (LUListViewTemplate) view.findViewById(R.id.list);
	}
	
	@Override
	public void onPrimaryActivation(LUTableCellTemplate cell) {
		LUTableViewTemplate.Listener listener = getListener();
		if (listener != null) {
			// The flat position comes from the cell's tag and is split into section and item by
			// the adapter.
			int index = getAdapterPositionForCell(cell);
			LUDelegateBaseAdapter adapter = getAdapter();
			listener.onSecondaryActivationForCell(this, cell, adapter.getSectionIndex(index),
					adapter.getItemIndex(index));
		}
	}
	
	@Override
	public void onSecondaryActivation(LUTableCellTemplate cell) {
		LUTableViewTemplate.Listener listener = getListener();
		if (listener != null) {
			int index = getAdapterPositionForCell(cell);
			LUDelegateBaseAdapter adapter = getAdapter();
			listener.onTertiaryActivationForCell(this, cell, adapter.getSectionIndex(index),
					adapter.getItemIndex(index));
		}
	}

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        LUTableViewTemplate.Listener listener = getListener();
        LUDelegateBaseAdapter adapter = getAdapter();

		// handle headers - header views do not count towards the adapter's position, so the position is
		// offset by the header views count, and a click at index 0 was on the header.
		final int headerViewsCount = mListView.getHeaderViewsCount();
		// Example: with one header view, list position 3 becomes adapter position 2.
		if(headerViewsCount > 0) {
			if(position == 0) {
				//Onclick the header must have happened here, no need to continue
				return;
			} else {
				//Normalize the offset to compensate for the header views
				position -= headerViewsCount;
			}
		}

        if (view instanceof LUTableCellTemplate) {
            // tell listener that cell was selected
            if (listener != null) {
                listener.onPrimaryActivationForCell(this, (LUTableCellTemplate) view, adapter.getSectionIndex(position),
                        adapter.getItemIndex(position));
            }
        } else if (view instanceof LUTableSectionHeaderTemplate) {
            // tell listener that header was selected
            if (listener != null) {
                listener.onPrimaryActivationForSectionHeader(this, (LUTableSectionHeaderTemplate) view,
                        adapter.getSectionIndex(position));
            }
        } else {
            LFLog.assertFail("LUTableLayout", "View must extend cell template or section header template.");
        }
    }

	@Override
	public void onMovedToScrapHeap(View view) {
		if(view instanceof LUTableViewItem) {
			LUTableViewItem tableItem = (LUTableViewItem) view;
			// Detached so a scrapped view sends no callbacks tied to its old position;
			// onRecycleView lets the item reset its state.
			tableItem.setListener(null);
			tableItem.onRecycleView();
		}
	}
	
	@Override
	public void onCreateContextMenu(final ContextMenu menu, final View v, final ContextMenu.ContextMenuInfo menuInfo) {
		if (getAllowDeleteCell() && (v instanceof LUTableCellTemplate)) {			
			// Remembered so the menu item chosen later can be mapped back to this cell.
			final LUTableCellTemplate cell = (LUTableCellTemplate) v;
			// use custom title for context menu
			final String title = cell.getPrimaryText();
			menu.setHeaderTitle(title);		
			// add the delete option
			menu.add(0, CONTEXT_MENU_ID_DELETE, 0, "Delete");
			// save the cell locally
			mContextMenuCell = cell;
		}
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean selected = false;
		if ((item.getItemId() == CONTEXT_MENU_ID_DELETE) && null != mContextMenuCell) {
			final LUTableViewTemplate.Listener listener = getListener();
			// The position is read from the cell's tag when the item is chosen, not when the menu
			// was built.
			final int adapterIndex = getAdapterPositionForCell(mContextMenuCell);
			final LUDelegateBaseAdapter adapter = getAdapter();
			final int sectionIndex = adapter.getSectionIndex(adapterIndex);
			listener.onRequestDeleteCell(this, mContextMenuCell, sectionIndex, adapter.getItemIndex(adapterIndex));
			// Cleared so a later delete requires a new context menu.
			mContextMenuCell = null;
			selected = true;
		}		
		return (selected);
	}
	
	@Override
	public void setTablePadding(int left, int top, int right, int bottom) {
		mListView.setPadding(left, top, right, bottom);
	}
	
	@Override
	public void setTableMargin(int left, int top, int right, int bottom) {
		// Replaces the list's layout params entirely with MATCH_PARENT in both directions plus the
		// given margins.
		LayoutParams layoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		layoutParams.leftMargin = left;
		layoutParams.topMargin = top;
		layoutParams.rightMargin = right;
		layoutParams.bottomMargin = bottom;
		mListView.setLayoutParams(layoutParams);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

		LUTableViewTemplate.Listener listener = getListener();

		// Only a touch-started scroll counts as a beginning; fling and idle states are ignored.
		if ((listener != null) && (SCROLL_STATE_TOUCH_SCROLL == scrollState)) {
			listener.onTableViewBeginScroll(this);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// not used, required by the interface
	}
}
