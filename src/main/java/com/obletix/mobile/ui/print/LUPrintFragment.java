package com.obletix.mobile.ui.print;

import android.app.Fragment;

import com.obletix.mobile.manager.print.LMPrintJob;

/**
 * The public interface of the fragment which initiates the print workflow.
 * I.e. This is the UI entry point for printing coupons.
 */
public class LUPrintFragment extends Fragment {


    /** The print job handled by this fragment. */
    protected LMPrintJob mPrintJob;

    /** Delegate that needs to be notified when printing has started/finished. */
    protected LUPrintFragmentDelegate mDelegate;


    /*******************************************************************************************************************
     * SYSTEM
     ******************************************************************************************************************/

    /**
     * Constructor that initializes the fragment.
     *
     * @param printJob  The print job to handle.
     */
    public LUPrintFragment(LMPrintJob printJob) {

        // The job is stored as given; null is not rejected here.
        mPrintJob = printJob;
    }

    /**
     * Default constructor, required by the platform when it re-creates the fragment.
     */
    public LUPrintFragment() {

        super();
    }

    /*******************************************************************************************************************
     * SETTERS/GETTERS
     ******************************************************************************************************************/

    public LMPrintJob getPrintJob() {

        return mPrintJob;
    }

    public LUPrintFragmentDelegate getDelegate() {

        // This is null until setDelegate is called, so callers must handle a missing delegate.
        return mDelegate;
    }

    public void setDelegate(LUPrintFragmentDelegate delegate) {

        // Replaces any earlier delegate; passing null stops notifications from reaching a
        // delegate.
        mDelegate = delegate;
    }
}
