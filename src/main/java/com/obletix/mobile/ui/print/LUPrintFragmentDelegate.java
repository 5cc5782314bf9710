package com.obletix.mobile.ui.print;

import com.obletix.mobile.manager.print.LMPrinter;

/**
 * The interface of the delegate that needs to be notified about fragment events.
 *
 */
public interface LUPrintFragmentDelegate {


    /**
     * This method is called just before the UI kicks off the process of printing.
     *
     * @param fragment     A reference to the fragment that is in the process of starting print.
     * @param printer      The printer that will be used.
     */
    public void printActivityWillStartPrinting(LUPrintFragment fragment, LMPrinter printer);

    /**
     * This method is called after the fragment has finished printing.
     *
     * @param fragment      A reference to the fragment that finished printing.
     * @param printer       The printer that was used to print to the page.
     * @param exception     The exception that caused the print job to fail.
     */
    public void printActivityDidFinishPrinting(LUPrintFragment fragment, LMPrinter printer, Exception exception);
}
