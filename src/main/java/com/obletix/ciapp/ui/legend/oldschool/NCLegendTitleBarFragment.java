/*
 * Drives the legend header through an LUTitleBar inflated in onCreateView, turning the framework's
 * show and hide calls for home, primary, secondary and filter controls, titles and colors into
 * title bar calls. Clicks and search events from the bar come back through the listener methods
 * and the inner search listener, and are handed to getTopFragment() for handling. The fields hold
 * the live state: the two action buttons are null while hidden, the home icon and the
 * return-to-nav drawable together decide the home logo, and mTitlesAdapter decides between a list
 * title and a plain title. Most methods use mTitleBar without a null check, so onCreateView has to
 * run before them.
 */
package com.obletix.ciapp.ui.legend.oldschool;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.obletix.ciapp.R;
import com.obletix.ciapp.ui.styleguide.NCStyleGuide;
import com.obletix.mobile.foundation.LFLog;
import com.obletix.mobile.ui.templates.adapter.LUAdapterItemTemplate;
import com.obletix.mobile.ui.templates.adapter.LUBaseAdapter;
import com.obletix.mobile.ui.templates.fragment.LULegendFragment;
import com.obletix.mobile.ui.widget.LUActionButton;
import com.obletix.mobile.ui.widget.LUCustomActionButton;
import com.obletix.mobile.ui.widget.LUTitleBar;

import java.util.List;

public class NCLegendTitleBarFragment
    extends LULegendFragment
    implements LUTitleBar.OnClickListener
{

    /**
     * The ids given to each LUActionButton; onActionButtonClick switches on them, so they must
     * stay distinct.
     */
    protected static final int ACTION_BUTTON_ID_PRIMARY = 1;
    protected static final int ACTION_BUTTON_ID_SECONDARY = 2;

    protected LUTitleBar mTitleBar;

    /**
     * Null while the control is hidden; the show methods test this to choose between building and
     * adding a button or updating the one already on the bar.
     */
    protected LUCustomActionButton mPrimaryControl;
    protected LUCustomActionButton mSecondaryControl;

    /**
     * Set by showHomeControl; updateHomeButton prefers it over the return-to-nav drawable.
     */
    protected Drawable mHomeControlDrawable;
    /**
     * Non-null only while the bar is in LIST mode with at least one title; setPrimaryTitle
     * branches on it.
     */
    protected LUBaseAdapter<String> mTitlesAdapter;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // attachToRoot is false because the framework attaches the returned view to the container
        // itself.
        View v = inflater.inflate(R.layout.lu_legend_fragment, container, false);

        mTitleBar = (LUTitleBar) v.findViewById(R.id.title_bar);
        // Action button, home and list navigation clicks from the bar come back to this fragment's
        // callbacks.
        mTitleBar.setTitleBarListener(this);
        // Logo and indicator start hidden; updateHomeButton and setBackIndicator show them once a
        // drawable is given.
        mTitleBar.setHomeLogoVisible(false);
        mTitleBar.setHomeIndicatorVisible(false);
        mTitleBar.setTitleTextStyle(Typeface.DEFAULT_BOLD);

        NCStyleGuide styleGuide = NCStyleGuide.getInstance();

        // initialize defaults
        mTitleBar.setTitleTextColor(styleGuide.getLegendDefaultTextColor());
        mTitleBar.setBackgroundColor(styleGuide.getLegendDefaultColor());
        mTitleBar.setHomeIndicator(null);

        return v;
    }

    @Override
    public void onActionButtonClick(int id)
    {
        // The id is the one passed to the LUActionButton constructor in the show methods.
        switch(id)
        {
            case ACTION_BUTTON_ID_PRIMARY:
                getTopFragment().onPrimaryControlActivated(this, id);
                break;

            case ACTION_BUTTON_ID_SECONDARY:
                getTopFragment().onSecondaryControlActivated(this, id);
                break;

            default:
                // Any other id only reaches the log assertion and no handler runs.
                LFLog.assertFail("LUFramework", "Don't know what action button clicked " + id);
                break;
        }
    }

    @Override
    public boolean onMenuItemClick(int id)
    {
        // Returning false reports the menu item click as not handled.
        return false;
    }

    // InLegend Navigation


    @Override
    public void onHomeButtonClick()
    {
        // The top fragment is asked first, and the fallback runs only when it returns false. For
        // example, with a return-to-nav drawable set, the click goes to the navigate listener, or
        // does nothing if there is none; with no such drawable, onBackPressed runs.
        if(!getTopFragment().onHomeControlActivated(this))
        {
            // no registered controller so we'll go back if we have a valid Navigation listener
            if(getReturnToNavDrawable() != null)
            {
                LegendNavigateListener navListener = getNavigateListener();
                if(navListener != null)
                {
                    navListener.onLegendNavActivated(this);
                }
            }
            else
            {
                onBackPressed();
            }

        }
    }

    @Override
    public void onListNavigationItemClick(int position)
    {
    }

    // Legend control handlers

    @Override
    public void showHomeControl(int iconId, boolean fast)
    {
        // The drawable is loaded here, and updateHomeButton then decides whether it is shown.
        mHomeControlDrawable = getResources().getDrawable(iconId);
        updateHomeButton();
    }

    @Override
    public void hideHomeControl(boolean fast)
    {
        // Clearing it lets the return-to-nav drawable, if one is set, take its place on the home
        // button.
        mHomeControlDrawable = null;
        updateHomeButton();
    }

    @Override
    public void showPrimaryControl(String text, boolean fast)
    {
        // The first call creates and adds the button, and later calls reuse it rather than adding
        // a second one.
        if (mPrimaryControl == null)
        {
            mPrimaryControl = new LUActionButton(getActivity(), ACTION_BUTTON_ID_PRIMARY, null, text);
            mTitleBar.addActionButton(mPrimaryControl);
        }
        else
        {
            // The icon is cleared so that a button last shown with an icon becomes text only.
            mPrimaryControl.setIcon(null);
            mPrimaryControl.setTitle(text);
        }
    }

    @Override
    public void showPrimaryControl(int iconId, boolean fast)
    {
        if (mPrimaryControl == null)
        {
            mPrimaryControl = new LUActionButton(getActivity(), ACTION_BUTTON_ID_PRIMARY, iconId, null);
            mTitleBar.addActionButton(mPrimaryControl);
        }
        else
        {
            // The title is cleared so that a button last shown as text becomes icon only.
            mPrimaryControl.setIcon(getResources().getDrawable(iconId));
            mPrimaryControl.setTitle(null);
        }
    }

    @Override
    public void hidePrimaryControl(boolean fast)
    {
        if (mPrimaryControl != null)
        {
            // Resetting the field makes the next show call build and add a new button.
            mTitleBar.removeActionButton(mPrimaryControl);
            mPrimaryControl = null;
        }
    }

    @Override
    public void showSecondaryControl(String text, boolean fast)
    {
        // Secondary control follows the same create-or-update rule as the primary one.
        if (mSecondaryControl == null)
        {
            mSecondaryControl = new LUActionButton(getActivity(), ACTION_BUTTON_ID_SECONDARY, null, text);
            mTitleBar.addActionButton(mSecondaryControl);
        }
        else
        {
            mSecondaryControl.setIcon(null);
            mSecondaryControl.setTitle(text);
        }
    }

    @Override
    public void showSecondaryControl(int iconId, boolean fast)
    {
        if (mSecondaryControl == null)
        {
            mSecondaryControl = new LUActionButton(getActivity(), ACTION_BUTTON_ID_SECONDARY, iconId, null);
            mTitleBar.addActionButton(mSecondaryControl);
        }
        else
        {
            mSecondaryControl.setIcon(getResources().getDrawable(iconId));
            mSecondaryControl.setTitle(null);
        }
    }

    @Override
    public void hideSecondaryControl(boolean fast)
    {
        // A hide call when the control is already hidden does nothing.
        if (mSecondaryControl != null)
        {
            mTitleBar.removeActionButton(mSecondaryControl);
            mSecondaryControl = null;
        }
    }

    @Override
    public void showFilterControl(String startingText, String hint, boolean fast)
    {
        // Puts the bar into search mode, then seeds the hint and starting text, then sends each
        // later search event to the top fragment through a new TitleBarSearchListener.
        mTitleBar.setNavigationMode(LUTitleBar.NavigationMode.SEARCH);
        mTitleBar.setSearchHint(hint);
        mTitleBar.setSearchText(startingText, false);
        mTitleBar.setSearchListener(new TitleBarSearchListener());
    }

    @Override
    public void hideFilterControl(boolean fast)
    {
        // Undoes showFilterControl in reverse order: the listener is detached, the text emptied
        // and the mode returned to NONE.
        mTitleBar.setSearchListener(null);
        mTitleBar.setSearchText("", false);
        mTitleBar.setNavigationMode(LUTitleBar.NavigationMode.NONE);
    }

    @Override
    public void setLegendHidden(boolean hidden, boolean fast)
    {
        if(hidden)
        {
            // GONE, unlike INVISIBLE, also frees the space the bar took in the layout.
            mTitleBar.setVisibility(View.GONE);
        }
        else
        {
            mTitleBar.setVisibility(View.VISIBLE);
        }
    }

    // Properties

    @Override
    public void setPrimaryColor(int color)
    {
        // The superclass stores the value even before the view exists; the bar only gets the color
        // once onCreateView has set mTitleBar.
        super.setPrimaryColor(color);

        if(mTitleBar != null)
        {
            mTitleBar.setBackgroundColor(color);
        }
    }

    @Override
    public void setPrimaryTextColor(int color)
    {
        // Same guard as setPrimaryColor: the bar is recolored only once it exists.
        super.setPrimaryTextColor(color);

        if(mTitleBar != null)
        {
            mTitleBar.setTitleTextColor(color);
        }
    }

    @Override
    public void setBackIndicator(Drawable backIndicator)
    {
        super.setBackIndicator(backIndicator);

        // A null indicator hides it; the visibility set here lasts until updateHomeButton next
        // runs, because that method also sets indicator visibility.
        mTitleBar.setHomeIndicator(backIndicator);
        mTitleBar.setHomeIndicatorVisible(backIndicator != null);
    }

    @Override
    public void setReturnToNavDrawable(Drawable returnToNav)
    {
        super.setReturnToNavDrawable(returnToNav);

        // The return-to-nav drawable is the fallback home logo, so the home button is recomputed.
        updateHomeButton();
    }

    @Override
    public void setPrimaryTitle(String primaryTitle)
    {
        super.setPrimaryTitle(primaryTitle);

        // With a title list, the title is selected rather than set as text. For example, with
        // titles [A, B, C], "B" gives position 1 and the list moves to it; "D" gives
        // INVALID_POSITION and the selection stays as it was.
        if(mTitlesAdapter != null && mTitlesAdapter.getCount() > 0)
        {
            int idx = mTitlesAdapter.getPosition(primaryTitle);

            if (idx != ListView.INVALID_POSITION)
            {
                mTitleBar.setListNavigationPosition(idx);
            }
        }
        else
        {
            // With no list, stored titles are cleared through setAllTitles(null), which also sets
            // the mode to NONE, and the plain text title is shown.
            setAllTitles(null);

            mTitleBar.setTitle(primaryTitle);
        }
    }

    @Override
    public void setTitleImage(Drawable titleImage)
    {
        super.setTitleImage(titleImage);

        // An image title leaves list mode, and nulling the adapter sends a later setPrimaryTitle
        // down its plain-title path.
        mTitleBar.setNavigationMode(LUTitleBar.NavigationMode.NONE);
        mTitlesAdapter = null;

        mTitleBar.setTitleImage(titleImage);
    }
    @Override
    public void setAllTitles(List<String> titles)
    {
        super.setAllTitles(titles);

        // A null list and an empty list both end in NONE mode with a null adapter.
        if(titles != null && titles.size() != 0)
        {
            mTitleBar.setNavigationMode(LUTitleBar.NavigationMode.LIST);

            // Each title row is bound by NCLegendTitleBarTitleTemplate.
            LUAdapterItemTemplate<String> template = new NCLegendTitleBarTitleTemplate();
            mTitlesAdapter = new LUBaseAdapter<String>(getActivity(), titles, template);
        }
        else
        {
            mTitleBar.setNavigationMode(LUTitleBar.NavigationMode.NONE);
            mTitlesAdapter = null;
        }

        // This runs in both branches, so the bar is given null when list navigation is turned off.
        mTitleBar.setListNavigationAdapter(mTitlesAdapter);
    }


    private void updateHomeButton()
    {
        // The home icon comes first, then the return-to-nav drawable, then nothing. For example,
        // with no home icon and a return-to-nav drawable set, that drawable is shown and visible
        // is true; with both null, the logo is null and both logo and indicator are hidden.
        Drawable buttonDrawable = null;
        Drawable otherDrawable = getReturnToNavDrawable();

        if(mHomeControlDrawable != null)
        {
            buttonDrawable = mHomeControlDrawable;
        }
        else if(otherDrawable != null)
        {
            buttonDrawable = otherDrawable;
        }

        boolean visible = buttonDrawable != null;

        mTitleBar.setHomeLogo(buttonDrawable);
        mTitleBar.setHomeLogoVisible(visible);
        mTitleBar.setHomeIndicatorVisible(visible);
    }

    /**
     * Passes this fragment to the top fragment's onRequestFilter and returns its result to the
     * bar.
     */
    private class TitleBarSearchListener implements LUTitleBar.SearchListener
    {

        @Override
        public boolean onSearchClose()
        {
            // Closing the search sends a null filter with the flag false.
            return getTopFragment().onRequestFilter(NCLegendTitleBarFragment.this, null, false);
        }

        @Override
        public boolean onSearchTextSubmit(String query)
        {
            // Only a submit passes true; text changes pass false.
            return getTopFragment().onRequestFilter(NCLegendTitleBarFragment.this, query, true);
        }

        @Override
        public boolean onSearchTextChange(String newText)
        {
            return getTopFragment().onRequestFilter(NCLegendTitleBarFragment.this, newText, false);
        }
    }
}
