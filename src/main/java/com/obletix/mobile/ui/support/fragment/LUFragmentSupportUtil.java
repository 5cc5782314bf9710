package com.obletix.mobile.ui.support.fragment;

import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

/**
 * Moves layout params from the frame layout the support library wraps around a
 * fragment's view onto the fragment's own inflated view.
 */
public class LUFragmentSupportUtil {

    /**
     * Remove layout params from support library nosavestatefragment view and move them to
     * the actual fragment's inflated layout.
     *
     * @param fragment The fragment whose layout is being inflated
     * @param onViewCreatedView The view created when inflating the fragment
     */
    public static void fixSupportLibraryLayoutParamClipping(Fragment fragment, View onViewCreatedView) {
        // A null fragment fails this instanceof check and returns here.
        if (!(fragment instanceof Fragment)) {
            return;
        }
        if (!isSupportLibraryNoSaveStateFrameLayout(onViewCreatedView)) {
            return;
        }

        FrameLayout supportLibraryAddedLayout = (FrameLayout)onViewCreatedView;

        // These params are captured before the wrapper's params are replaced, because they are the
        // ones meant for the fragment's own view.
        ViewGroup.LayoutParams originalChildLayoutParam = supportLibraryAddedLayout.getLayoutParams();

        // The wrapper fills its parent, so the inner view's params decide the visible size.
        ViewGroup.LayoutParams newLayoutParams = createLayoutParamsMatchParent(supportLibraryAddedLayout);
        supportLibraryAddedLayout.setLayoutParams(newLayoutParams);

        View fragmentView = supportLibraryAddedLayout.getChildAt(0);
        // If the wrapper has no child or had no params, only the wrapper is changed.
        if (fragmentView != null && originalChildLayoutParam != null) {
            // Only width and height carry over, since the copy is made from the plain
            // ViewGroup.LayoutParams type.
            FrameLayout.LayoutParams newChildLayoutParam = new FrameLayout.LayoutParams(originalChildLayoutParam);
            fragmentView.setLayoutParams(newChildLayoutParam);
        }

    }

    /**
     * Create a LayoutParams object that is set to match_parent on both width and height.
     */
    private static ViewGroup.LayoutParams createLayoutParamsMatchParent(View view) {

        ViewGroup.LayoutParams newLayoutParams;

        ViewGroup.LayoutParams originalLayoutParams = view.getLayoutParams();

        if (originalLayoutParams instanceof FrameLayout.LayoutParams) {
            // The cast makes the copy keep the margins.
            newLayoutParams = new FrameLayout.LayoutParams((ViewGroup.MarginLayoutParams)originalLayoutParams);
            newLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            newLayoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;

        } else if  (originalLayoutParams instanceof RelativeLayout.LayoutParams) {
            newLayoutParams = new RelativeLayout.LayoutParams((ViewGroup.MarginLayoutParams)originalLayoutParams);
            newLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            newLayoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;

        } else {
            newLayoutParams = new ViewGroup.LayoutParams(originalLayoutParams);
            newLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            newLayoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        }

        return newLayoutParams;
    }

    public static boolean isSupportLibraryNoSaveStateFrameLayout(View v) {
        // Only an exact FrameLayout is rejected. Any subclass, including a custom one used as the
        // fragment's own root, is treated as the wrapper.
        return  (v instanceof  FrameLayout) && (FrameLayout.class != v.getClass());
    }
}
