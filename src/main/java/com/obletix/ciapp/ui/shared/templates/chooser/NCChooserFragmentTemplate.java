package com.obletix.ciapp.ui.shared.templates.chooser;

import android.os.Bundle;

import com.obletix.mobile.manager.util.LMClassUtils;
import com.obletix.mobile.ui.templates.fragment.LUBaseFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Base class for all option chooser fragments within NC.
 */
public abstract class NCChooserFragmentTemplate extends LUBaseFragment {
    protected static final String SAVE_KEY_OPTIONS = "options";
    protected static final String SAVE_KEY_TITLE = "title";
    private List<String> mOptions = new ArrayList<String>();
    private String mChooserTitle;
    private NCGroupedChooserListener mListener;

    /**
     * Creates an instance of the chooser fragment class defined in the config file.
     *
     * @param configKey - The config key for the chooser fragment class.
     * @return An instance of the chooser fragment class defined in the config file
     */
    public static NCChooserFragmentTemplate getInstance(String configKey) {
        // The cast throws ClassCastException if the configured class does not extend this
        // template.
        return (NCChooserFragmentTemplate) LMClassUtils.getClassInstanceFromConfigKey(configKey);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Options and title are restored here, before subclasses run. On a first creation the
        // bundle is null and the empty defaults stay.
        onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // A Bundle holds a String[] but not a List, so the options are copied into an array of the
        // same size.
        String[] arrayOptions = new String[mOptions.size()];
        mOptions.toArray(arrayOptions);
        outState.putStringArray(SAVE_KEY_OPTIONS, arrayOptions);
        outState.putString(SAVE_KEY_TITLE, mChooserTitle);
    }

    protected void onRestoreInstanceState(final Bundle savedInstanceState) {
        if (null != savedInstanceState) {
            String[] arrayOptions = savedInstanceState.getStringArray(SAVE_KEY_OPTIONS);
            // Arrays.asList returns a fixed-size list, so it is wrapped in an ArrayList to keep
            // the options modifiable after a restore.
            mOptions = new ArrayList<String>(Arrays.asList(arrayOptions));
            mChooserTitle = savedInstanceState.getString(SAVE_KEY_TITLE);
        }
    }

    /**
     * @return options
     */
    public List<String> getOptions() {
        return mOptions;
    }

    /**
     * Sets the list of options for the chooser.
     *
     * @param options The list of options to choose from.
     */
    public void setOptions(List<String> options) {
        // Keeps the caller's list itself rather than a copy, so later changes the caller makes to
        // it show through getOptions.
        mOptions = options;
    }

    /**
     * @return chooserTitle
     */
    public String getChooserTitle() {
        return mChooserTitle;
    }

    /**
     * Sets the title for the chooser.
     *
     * @param chooserTitle the title for the chooser
     */
    public void setChooserTitle(String chooserTitle) {
        mChooserTitle = chooserTitle;
    }

    /**
     * Gets the listener for the chooser.
     *
     * @return listener The chooser listener.
     */
    public NCGroupedChooserListener getListener() {
        return mListener;
    }

    /**
     * Sets the listener for the chooser.
     *
     * @param listener The chooser listener.
     */
    public void setListener(NCGroupedChooserListener listener) {
        mListener = listener;
    }

    /**
     * Listener interface for chooser selections.
     */
    public interface NCGroupedChooserListener {
        /**
         * Triggered by implementation when an option is selected
         *
         * @param chooserFragment the chooser fragment.
         * @param selectedOptions the selected Options.
         */
        void onOptionSelected(NCChooserFragmentTemplate chooserFragment, List<String> selectedOptions);
    }
}
