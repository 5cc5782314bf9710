package com.obletix.ciapp.ui.content.category.savingscard;

import com.obletix.mobile.ui.templates.fragment.LUBaseFragment;

/**
 * Base class for the display of filterable Coupon Cards grouped together in a category.<br>
 */
public abstract class NCSavingsCardCategoryFragment extends LUBaseFragment {

    /*-- Singleton --*/

    /**
     * Returns no instance; this base class provides none.
     *
     * @return <code>null</code>.
     */
    public static NCSavingsCardCategoryFragment getInstance() {
        // Static, so a subclass's getInstance() hides this one. A call through this class always
        // yields null.
        return null;
    }
}
