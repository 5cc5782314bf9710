package com.obletix.mobile.manager.print;

import android.content.Context;

import java.io.IOException;
import java.util.Observable;
import java.util.Set;

/**
 * Base class for printer type "factories" that facilitate printer discovery.
 * <br>
 * Printer factories generally implement a discovery or placement mechanism that allows users to
 * select a printing service or device.
 * <br>
 * This class is {@link Observable} and observers can expect to receive
 * {@link java.util.Observer#update(Observable, Object)} callbacks at any time when printers are
 * discovered or have stopped being discovered.  The observer should call {@link #getPrinters()}
 * to retrieve the updated collection of printers.
 */
public abstract class LMPrinterFactory extends Observable {

    /** The default display priority. */
    public static int DEFAULT_DISPLAY_PRIORITY = 10;

    /**
     * @return a convenience string that can be used to present the printer type to the user.
     * @param context the application context (used to access appropriate bundles to find resources).
     */
    public abstract String getDisplayName(Context context);

    /**
     * @return a value that indicates the display priority of this printer type.
     */
    public abstract int getDisplayPriority();

    /**
     * @return returns a set of printers found by this printer factory.
     */
    public abstract Set<LMPrinter> getPrinters();

    /**
     * Method to tell the factory to start discovering printers.  Printer discovery is an ongoing
     * process that proceeds concurrent to usage and/or operation of the underlying application.
     */
    public abstract void startPrinterDiscovery(Context context) throws IOException;

    /**
     * Method to tell the factory to stop discovering printers.  Once called, the factory can
     * discard all information related to printers it has discovered <b>except</b>
     * {@link LMPrinter} instances that have active connections.
     */
    public abstract void stopPrinterDiscovery();
}
