/*
 * Hosts three offer galleries as tabs, in this order: coupon-code top offers, show-and-save, and
 * card-linked. The host base class asks by index for the tab count, each tab title and each tab
 * fragment, and this class passes the host's context data on to each hosted fragment. When the
 * context data is an NCUISection, it also picks the tab that opens first. Tab views are inflated
 * from a shared layout that holds a title and an optional divider.
 */
package com.obletix.ciapp.ui.content.gallery.shopping.oldschool;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obletix.ciapp.R;
import com.obletix.ciapp.ui.NCUISection;
import com.obletix.ciapp.ui.content.gallery.cardlinked.NCCardLinkedOffersGalleryFragment;
import com.obletix.ciapp.ui.content.gallery.couponcode.NCCouponCodeTopOffersGalleryFragment;
import com.obletix.ciapp.ui.content.gallery.shopping.NCShoppingGalleryFragment;
import com.obletix.ciapp.ui.content.gallery.showandsave.NCShowAndSaveOffersGalleryFragment;
import com.obletix.mobile.foundation.LFLog;
import com.obletix.mobile.ui.templates.fragment.LUBaseFragment;

public class NCShoppingGalleryOldSchoolFragment extends NCShoppingGalleryFragment {

	// NCGalleryHostFragment implementation
	@Override
	protected int getHostFragmentTitle() {
		return R.string.nc_shopping_gallery_oldschool_fragment_title;
	}

	@Override
	protected int getHostedFragmentCount() {
		// Must match the cases 0 to 2 handled in getHostedFragmentTabTitle and
		// getHostedFragmentInstance; any other index there logs an assertion.
		return 3;
	}

	@Override
	protected int getHostedFragmentTabTitle(int index) {
		// Returned as -1 when the index is outside 0 to 2.
		int tabTitle = -1;
		switch (index) {
            case 0:
                tabTitle = R.string.nc_shopping_gallery_oldschool_fragment_tab_online;
                break;
			case 1:
				tabTitle = R.string.nc_shopping_gallery_oldschool_fragment_tab_in_store;
				break;
			case 2:
                tabTitle = R.string.nc_shopping_gallery_oldschool_fragment_tab_card_linked;
                break;

            default:
				LFLog.assertFail("NCShoppingGallery", "Invalid index " + index);
				break;
		}
		
		return tabTitle;
	}

	@Override
	protected LUBaseFragment getHostedFragmentInstance(int index) {
		// Index 0 gives the coupon-code gallery, 1 gives show-and-save and 2 gives card-linked,
		// which matches the tab titles online, in store and card linked.
		LUBaseFragment galleryFragment = null;
        switch (index) {
            case 0:
                galleryFragment = NCCouponCodeTopOffersGalleryFragment.getInstance(null);
                break;
            case 1:
                galleryFragment = NCShowAndSaveOffersGalleryFragment.getInstance(null);
				break;
            case 2:
                galleryFragment = NCCardLinkedOffersGalleryFragment.getInstance();
                break;

            default:
                LFLog.assertFail("NCShoppingGallery", "Invalid index " + index);
                // Returns null early, so setContextData is never called on a null fragment.
                return galleryFragment;
		}
		
		// pass through the uisection to the fragments
		galleryFragment.setContextData(getContextData());
		
		return galleryFragment;
	}

	@Override
	protected int getInitialSelectedTabIndex() {
		// Defaults to the first tab. For example, ALL_SAVINGSCARD opens tab 1 (in store), while
		// ALL_PRINTABLE, any other section or context data that is not a section opens tab 0.
		int ret = 0;
		Object contextData = getContextData();
		if (contextData instanceof NCUISection) {
			NCUISection section = (NCUISection)contextData;
			switch (section) {
			case ALL_PRINTABLE:
				ret = 0;
				break;
			case ALL_SAVINGSCARD:
				ret = 1;
				break;
			default:
				break;
			}
		}
		return ret;
	}
	
	/**
	 * Left empty, so nothing is saved here and the starting tab comes only from
	 * getInitialSelectedTabIndex.
	 */
	@Override
	protected void saveInitialSelectedTabIndex() {
	}

	@Override
	protected View createTabView(ViewGroup tabWidget, int title,
			boolean showDivider) {
		// inflate the layout
		View tabView = ((LayoutInflater)getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.nc_gallery_host_fragment_zurbredo_tab_view, tabWidget, false);
		// When inflation yields no view, an assertion is logged and null is handed back to the
		// caller.
		if (tabView == null) {
			LFLog.assertFail("NCGalleryHostFragment", "inflated tab is null");
			return null;
		}
		
		// Set the tab title text.
		TextView tabTitle = (TextView)tabView.findViewById(android.R.id.title);
		// setText with an int treats title as a string resource id.
		tabTitle.setText(title);
		
		// Hide showing the divider if not desired
		if (!showDivider) {
			// GONE also removes the divider's space; if the layout has no view with id divider,
			// findViewById returns null and this call throws NullPointerException.
			tabView.findViewById(R.id.divider).setVisibility(View.GONE);
		}
		
		return tabView;
	}
}
