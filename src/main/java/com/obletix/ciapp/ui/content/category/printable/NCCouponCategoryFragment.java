package com.obletix.ciapp.ui.content.category.printable;

import com.obletix.mobile.ui.templates.fragment.LUBaseFragment;

/**
 * Base class for the display of filterable Coupon Cards grouped together in a category.<br>
 */
public abstract class NCCouponCategoryFragment extends LUBaseFragment {

    /**
     * Defines an interface for responding to user interaction with the NCCouponCategoryFragment.
     */
    public interface Delegate {

        /**
         * Called when the NCCouponCategoryFragment is scrolling.
         *
         * @param scrolling <code>true</code> indicates the NCCouponCategoryFragment is scrolling.
         */
        void onCouponCategoryFragmentScroll(boolean scrolling);

    } /** End public interface Delegate **/

    /*-- Member Variables --*/

    private Delegate mDelegate;

    /*-- Singleton --*/

    /**
     * Returns no instance; this base class provides none.
     *
     * @return <code>null</code>.
     */
    public static NCCouponCategoryFragment getInstance() {
        // Static methods are hidden, not overridden. A call through this class always returns
        // null, even when a subclass declares its own getInstance().
        return null;
    }

    /*-- Properties --*/

    /**
     * Sets the delegate for this NCCouponCategoryFragment.
     *
     * @param delegate the Delegate which will be notified of scroll events.
     */
    public void setDelegate(Delegate delegate) {
        // Null is accepted. Unlike the agreement fragment's listener, the delegate is held by a
        // strong reference.
        mDelegate = delegate;
    }

    /**
     * Returns the delegate for this NCCouponCategoryFragment.
     *
     * @return the Delegate to notify of scroll events, or <code>null</code> if none is set.
     */
    protected Delegate getDelegate() {
        return mDelegate;
    }

}
