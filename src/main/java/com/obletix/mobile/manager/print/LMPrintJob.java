package com.obletix.mobile.manager.print;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Observable;

/**
 * Base class for any print job.
 * <br>
 * Not instantiated directly but extended by subclasses for each type of content being printed.
 */
public abstract class LMPrintJob extends Observable {

    /** An observer property observation key-string: {@link #getStatus status} has changed. */
    public final static String STATUS_CHANGED = "STATUS_CHANGED";

    /** An observer property observation key-string: options have been changed via {@link #setOptions}. */
    public final static String OPTIONS_CHANGED = "OPTIONS_CHANGED";

    /** Indicates the current state of the print job. */
    public enum Status {
        /** The job has been created but not yet started. */
        NOT_STARTED,
        /** The job is currently rendering printable data. */
        RENDERING,
        /** The job is currently sending printable data to a printer device. */
        PRINTING,
        /** The job has completed successfully and is no longer active. */
        COMPLETED,
        /** The job has encountered a temporary, but possibly recoverable, error. */
        CONTINUABLE_ERROR,
        /** The job has encountered an error and terminated immediately. */
        ERROR,
        /** The job did not previously exist.  This should <i>not</i> be used by subclasses. */
        UNKNOWN
    }

    /** The current {@link Status}.  Changes after calling {@link #setStatus}. */
    protected transient Status mStatus = Status.NOT_STARTED;
    /** The current human-readable status message.  Changes after calling {@link #setStatus}. */
    protected transient String mStatusMsg;
    /** The options associated with this job.  May be <code>null</code>. */
    protected Map<String, Object> mOptions;

    /** The horizontal and vertical resolution of the available output area, measured in pixels per inch. */
    protected int mPixelsPerInch;
    /** The width of the available output area, measured in pixels. */
    protected int mPrintableWidthInPixels;
    /** The height of the available output area, measured in pixels. */
    protected int mPrintableHeightInPixels;

    /** Whether or not the job has been {@link #cancel cancelled}. */
    private boolean mCancelled;

    /**
     * @return the current {@link Status} of the job.
     */
    public Status getStatus() {
        return mStatus;
    }

    /**
     * @return the current human-readable string describing the status of the job.
     */
    public String getStatusMessage() {
        return mStatusMsg;
    }

    /**
     * Main method for changing the {@link #getStatus current status} of the job.
     * @param status the new status.
     * @param statusMsg an optional human-readable message describing the status.
     *                  Can be <code>null</code>.
     */
    protected void setStatus(Status status, String statusMsg) {
        mStatus = status;
        mStatusMsg = statusMsg;
        setChanged();
        // Observers receive STATUS_CHANGED as the argument to tell it apart from OPTIONS_CHANGED.
        // Any status may follow any other, because no transition is checked.
        notifyObservers(STATUS_CHANGED);
    }

    /**
     * Gets a map of the job's options.
     * <br>Flags and values are <i>subclass-specific</i> and may provide information describing the
     * print data or to configure options on the printer device.  Subclasses should document any
     * options they may export.
     * <br>
     * NOTE: a <i>shallow copy</i> of the internal options map is returned.
     * @return a map of the job's options or <code>null</code> if there are no options.
     */
    public Map<String, Object> getOptions() {
        // Returns a fresh map, so caller edits never reach the job, but the values are shared with
        // it.
        return mOptions != null ? new HashMap<String, Object>(mOptions) : null;
    }

    /**
     * Replaces the current options map with a <i>shallow copy</i> of the given map.
     * @param options the new options map.
     */
    public void setOptions(Map<String, Object> options) {
        // Options can only be replaced while the job is NOT_STARTED. The map is copied, so a null
        // argument throws NullPointerException and options can never be set back to null.
        if (getStatus() != Status.NOT_STARTED)
            throw new IllegalStateException("cannot change options after job has started");
        mOptions = new HashMap<String, Object>(options);
        setChanged();
        notifyObservers(OPTIONS_CHANGED);
    }

    /**
     * Gets the output density.
     * @return the horizontal and vertical resolution of the output area, measured in pixels per inch.
     */
    public int getPixelsPerInch() {
        return mPixelsPerInch;
    }

    /**
     * Sets the output density.
     * @param ppi the horizontal and vertical resolution of the output area, measured in pixels per inch.
     */
    public void setPixelsPerInch(int ppi) {
        // Stored unchecked, and no observers are notified.
        mPixelsPerInch = ppi;
    }

    /**
     * Sets the available output area.
     * @param inPixelsWidth the width of the printable area, measured in pixels.
     * @param inPixelsHeight the height of the printable area, measured in pixels.
     */
    public void setPrintableAreaInPixels(int inPixelsWidth, int inPixelsHeight) {
        // Values are stored unchecked. Zero or negative sizes pass through to subclasses as given.
        mPrintableWidthInPixels = inPixelsWidth;
        mPrintableHeightInPixels = inPixelsHeight;
    }

    /**
     * Method to check if the job has been cancelled.
     * <br>
     * Subclasses should check if the job has been cancelled during the printing process and respond
     * accordingly.  Any information about the cancellation must be provided by the subclass.
     * @return <code>true</code> if the job has been cancelled, <code>false</code> otherwise.
     */
    public final synchronized boolean isCancelled() {
        return mCancelled;
    }

    /**
     * Method to cancel the job.
     */
    public final synchronized void cancel() {
        // Cancellation is one-way, since nothing resets it, and it does not change the status.
        // Subclasses must poll isCancelled. Both methods are synchronized so a cancel from another
        // thread is seen by the printing thread.
        mCancelled = true;
    }

    /**
     * Creates a set of subclass-specific "pages" from the given data and returns it.
     * <br>
     * Subclasses <i>must</i> document what the contents and/or format of each string should be and
     * may return <code>null</code> or throw an exception when given invalid data.
     * @param data the data to split into "pages".
     * @param suggestedPageCount the suggested number of pages to create.
     * @return a set of output units.
     */
    public abstract LinkedHashSet<String> createPages(LinkedHashSet<String> data, int suggestedPageCount);

    /**
     * Abstract method for returning the number of pages that <b>have not yet been printed</b>.
     * <br>
     * Subclasses must override this method to provide feedback during printing.  When the value
     * reaches <code>0</code>, all pages have been sent to the printing subsystem.
     * @return the number of pages remaining to be sent to the printing subsystem.
     */
    public abstract int getRemainingPageCount();

    /**
     * Standard <code>equals</code> override.
     <br>
     * Objects are considered equal if their options are equal.
     * <br>
     * Subclasses must override this method if they have other attributes that should be used as input
     * to the evaluation method.
     * @param o the {@link LMPrintJob} to evaluate equality against.
     * @return <code>true</code> if the objects are equal, <code>false</code> otherwise.
     */
    @Override
    public boolean equals(Object o) {
        boolean equal;
        if (this == o) {
            equal = true;
        }
        else if (!(o instanceof LMPrintJob)) {
            equal = false;
        }
        else {
            LMPrintJob that = (LMPrintJob) o;
            // Only options take part. Status, message, output area and cancellation are ignored,
            // and two jobs that both have null options are equal.
            equal = (mOptions != null ? mOptions.equals(that.mOptions) : that.mOptions == null);
        }

        return equal;
    }

    /**
     * Standard <code>hashCode</code> override.
     * @return the hash code of the object.
     */
    @Override
    public int hashCode() {
        // Consistent with equals: equal option maps give equal hashes. Null options hash to 0,
        // while an empty map hashes to 0 + 31 = 31, so the two cases differ.
        return mOptions != null ? mOptions.hashCode() + 31 : 0;
    }

    /**
     * Standard <code>toString</code> override.<br>
     * Prints out all attributes and their values.
     * @return a string describing the state of the object.
     */
    @Override
    public String toString() {
        // Output area and cancellation are not included.
        return "LMPrintJob{" +
                "mStatus=" + mStatus +
                ", mStatusMsg=" + mStatusMsg +
                ", mOptions=" + mOptions +
                '}';
    }
}
