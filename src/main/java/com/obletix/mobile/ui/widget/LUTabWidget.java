/*
 * Each tab added with addTab gets a click listener tied to its child index. Every selection goes
 * through selectTab, which deselects the tab at mCurrentTab, selects the new one and, when asked,
 * calls the listener. mCurrentTab is -1 while nothing is selected.
 */
package com.obletix.mobile.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A row of tab views. Tapping a tab selects it and tells the listener (clicked true);
 * setCurrentTab(index, true) selects and tells it from code (clicked false), setCurrentTab(index)
 * selects without telling.
 */
public class LUTabWidget extends LinearLayout {

    public interface OnTabSelectionChangedListener {
        void onTabSelectionChanged(int tabIndex, boolean clicked);
    }

    private OnTabSelectionChangedListener mListener;
    private int mCurrentTab = -1;

    public LUTabWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setTabSelectionChangedListener(OnTabSelectionChangedListener listener) {
        mListener = listener;
    }

    public void addTab(View tab) {
        // The index is the child count before adding, so the first tab is 0 and the second 1; the
        // click listener keeps this number.
        final int tabIndex = getChildCount();
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(tabIndex, true, true);
            }
        });
        addView(tab);
    }

    public int getCurrentTab() {
        return mCurrentTab;
    }

    public void setCurrentTab(int tabIndex) {
        selectTab(tabIndex, false, false);
    }

    public void setCurrentTab(int tabIndex, boolean notifyListener) {
        selectTab(tabIndex, notifyListener, false);
    }

    /**
     * Selecting the current tab again still calls the listener when notifyListener is true;
     * tabIndex must be a child's index, since getChildAt returns null for any other.
     */
    private void selectTab(int tabIndex, boolean notifyListener, boolean clicked) {
        if (mCurrentTab >= 0) {
            getChildAt(mCurrentTab).setSelected(false);
        }
        mCurrentTab = tabIndex;
        getChildAt(tabIndex).setSelected(true);
        if (notifyListener && (mListener != null)) {
            mListener.onTabSelectionChanged(tabIndex, clicked);
        }
    }
}
