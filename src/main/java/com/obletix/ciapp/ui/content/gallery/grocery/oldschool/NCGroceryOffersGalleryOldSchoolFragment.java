package com.obletix.ciapp.ui.content.gallery.grocery.oldschool;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obletix.ciapp.R;
import com.obletix.ciapp.ui.NCUISection;
import com.obletix.ciapp.ui.content.gallery.grocery.NCGroceryOffersGalleryFragment;
import com.obletix.ciapp.ui.content.gallery.printable.NCPrintableOffersGalleryFragment;
import com.obletix.ciapp.ui.content.gallery.savingscard.NCSavingsCardOffersGalleryFragment;
import com.obletix.mobile.foundation.LFLog;
import com.obletix.mobile.ui.templates.fragment.LUBaseFragment;

/**
 * Hosts two tabs: printable offers at index 0 and savings card offers at index 1. The index order
 * must stay the same across the tab title, fragment instance and initial tab methods.
 */
public class NCGroceryOffersGalleryOldSchoolFragment
        extends NCGroceryOffersGalleryFragment {

    /*******************************************************************************************************************
     *
     * Protected
     *
     ******************************************************************************************************************/

    /*******************************************************************************************************************
     * Protected abstract methods implementation of methods defined in parent class NCGalleryHostFragment
     ******************************************************************************************************************/

    /**
     * Generate a string resource to use as the title of this fragment
     *
     * @return a string resource id to serve as the title for this fragment
     * @see NCGalleryHostFragment#getHostFragmentTitle()
     */
    @Override
    protected int getHostFragmentTitle() {
        return R.string.nc_grocery_offers_gallery_oldschool_fragment_title;
    }

    /**
     * Provide the number of fragments being hosted in order to correctly initialize the view pager and allocate space
     * for the appropriate view pager tabs
     *
     * @return the number of fragments intended to be displayed within this view pager host fragment
     * @see NCGalleryHostFragment#getHostedFragmentCount()
     */
    @Override
    protected int getHostedFragmentCount() {
        // Must equal the number of cases handled in getHostedFragmentTabTitle and
        // getHostedFragmentInstance. A higher count makes those methods assert and return -1 or
        // null for the extra indexes.
        return 2;
    }

    /**
     * Generate a string resource to use the as title of each of the hosted fragments (can be shown in the view pager tab)
     *
     * @return a string resource id to serve as the title for a hosted fragment specified by index
     * @see NCGalleryHostFragment#getHostedFragmentTabTitle(int)
     */
    @Override
    protected int getHostedFragmentTabTitle(int index) {
        int titleResId;

        switch (index) {
            case 0:
                titleResId = R.string.nc_grocery_offers_gallery_oldschool_fragment_tab_printable;
                break;
            case 1:
                titleResId = R.string.nc_grocery_offers_gallery_oldschool_fragment_tab_savings_card;
                break;
            default:
                LFLog.assertFail("NCGroceryOffersGallery", "Invalid index " + index);
                // -1 is not a valid resource id. It only marks an out-of-range index after the
                // assertion.
                titleResId = -1;
                break;
        }

        return titleResId;
    }

    /**
     * Method to provide the instances of each fragment to be hosted, ordered from left to right (corresponding to 0
     * index to highest index)
     *
     * @param index the index corresponding to the instance of the fragment to return, counting from 0
     * @return an instance of a possible fragment to display as part of the view pager, as specified by the index
     * @see NCGalleryHostFragment#getHostedFragmentInstance(int)
     */
    @Override
    protected LUBaseFragment getHostedFragmentInstance(int index) {
        LUBaseFragment offerGalleryFragment = null;

        switch (index) {
            case 0:
                // Both hosted galleries are created without arguments. The selected section
                // reaches them through setContextData below instead.
                offerGalleryFragment = NCPrintableOffersGalleryFragment.getInstance(null);
                break;
            case 1:
                offerGalleryFragment = NCSavingsCardOffersGalleryFragment.getInstance(null);
                break;
            default:
                LFLog.assertFail("NCGroceryOffersGallery", "Invalid index " + index);
                // Returns null here, so setContextData is never called on a missing fragment.
                return offerGalleryFragment;
        }

        // Pass the section context data on to the hosted fragment, so it knows which section was selected to be shown
        offerGalleryFragment.setContextData(getContextData());

        return offerGalleryFragment;
    }

    /**
     * Provide the index to be initially highlighted when entering the fragment (defaults to the first tab)
     *
     * @return an integer specifying the view pager index to highlight by default (lowest/left = 0)
     * @see NCGalleryHostFragment#getInitialSelectedTabIndex()
     */
    @Override
    protected int getInitialSelectedTabIndex() {
        // Falls back to the printable tab when the context data is absent, is not an NCUISection,
        // or names any other section.
        int tabIndexToHighlight = 0;

        // The context data holds the section that was selected to be shown, if any
        Object contextData = getContextData();

        if (contextData instanceof NCUISection) {
            switch ((NCUISection) contextData) {
                case ALL_PRINTABLE:
                    tabIndexToHighlight = 0;
                    break;
                case ALL_SAVINGSCARD:
                    tabIndexToHighlight = 1;
                    break;
                default:
                    break;
            }
        }

        return tabIndexToHighlight;
    }

    /**
     * The last viewed tab is not persisted in this fragment.
     *
     * @see NCGalleryHostFragment#saveInitialSelectedTabIndex()
     */
    @Override
    protected void saveInitialSelectedTabIndex() {
        // do nothing
    }

    /**
     * Override the method used for creating the tab views to display the new zurbredo style host fragment styling
     *
     * @see NCGalleryHostFragment#createTabView(android.view.ViewGroup, int, boolean)
     */
    @Override
    protected View createTabView(ViewGroup parent, int tabTitleResId, boolean showDivider) {
        View tabView = null;

        LayoutInflater inflater
                = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflated with attachToRoot false, so the caller attaches the view. The parent is still
        // passed so the view gets the right layout params.
        tabView = inflater.inflate(R.layout.nc_gallery_host_fragment_zurbredo_tab_view, parent, false);

        if (tabView == null) {
            LFLog.assertFail("NCGalleryHostFragment", "inflated tab is null");
        } else {
            // The tab layout must contain views with the ids android.R.id.title and R.id.divider.
            // If either is missing, a NullPointerException is thrown here or below.
            TextView tabTitleTextView = (TextView) tabView.findViewById(android.R.id.title);
            tabTitleTextView.setText(tabTitleResId);

            // When showDivider is false, the divider is set to GONE, so it also takes no space.
            if (!showDivider) {
                tabView.findViewById(R.id.divider).setVisibility(View.GONE);
            }
        }

        // Null only if inflation returned null, after the assertion.
        return tabView;
    }
}
