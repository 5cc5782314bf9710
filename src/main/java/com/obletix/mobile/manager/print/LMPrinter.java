package com.obletix.mobile.manager.print;

import java.util.LinkedHashSet;
import java.util.Map;

/**
 * Interface for printers, whether they are local or remote.
 * <br>
 * Not instantiated directly but {@link LMPrinterFactory} implementations or libraries directly may
 * create {@link LMPrinter} instances.
 */
public interface LMPrinter {

    /**
     * LMPrinterManager treats UNKNOWN as needing an authorization check. When the check timer
     * fires it moves such printers to IN_PROCESS.
     */
    enum AuthorizationState {
        /**
         * A printer found in this state has any state recorded for its comparison id copied onto
         * it by the manager.
         */
        UNKNOWN,
        /**
         * Printers still in IN_PROCESS keep the manager's check timer eligible to be scheduled.
         */
        IN_PROCESS,
        NOT_SUPPORTED,
        SUPPORTED,
    }

    /**
     * @return a convenience string that can be used to present the printer to the user.
     */
    String getDisplayName();

    /**
     * @return a <i>human-readable</i> description of the printer that may include model, capabilities,
     * or other information.  This may be the same as {@link #getDisplayName()} or may be longer.
     */
    String getDescription();

    /**
     * @return <code>String</code> of the most recently reported warning for this printer.
     * May return <code>null</code> if there is no warning message content, or will return an empty string
     * in case where the printer is reporting problems but have not provided a detailed message.
     */
    String getLastWarningMessage();

    /**
     * @return a unique identifier for an {@link LMPrinter} object.
     * Multiple {@link LMPrinter} objects may return an identical <code>comparisonId</code>
     * and produce interchangeable results when passed to methods.
     * For example, multiple {@link LMPrinter} instances constructed with the same IP address may be used in place of each other.
     */
    String getComparisonId();

    /**
     * @return a <code>Set</code> of mime-types the printer is able to handle.  Returns <code>null</code> if this information is not known.
     */
    LinkedHashSet<String> getSupportedMimeTypes();

    /**
     * Method for {@link LMPrintJob print jobs} to send printable data to the printer.
     * @param printJob the <code>LMPrintJob</code> that provides access to the printable "pages".
     */
    void print(LMPrintJob printJob);

    /**
     * Method for {@link com.obletix.mobile.manager.print.LMPrintJob print job} to cancel any active
     * print job and stop sending printable data to the printer.
     */
    void cancelPrint();

    /**
     * @return a <code>Map</code> of properties used to check whether this printer is authorized.
     */
    Map<String, String> getPrinterAuthorizationProperties();

    /**
     * Used to flag the Printer during the authorization process.
     * @param authorizationState is used to initialize the status, and to change status.
     */
    void setAuthorizationState(AuthorizationState authorizationState);

    /**
     * @return an <code>AuthorizationState</code> value which flags the auth state.
     */
    AuthorizationState getAuthorizationState();
}
