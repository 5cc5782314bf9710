package com.obletix.ciapp.ui.shared.templates.chooser.group;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;

import com.obletix.ciapp.ui.shared.templates.dialog.NCDialogFragmentTemplate;
import com.obletix.mobile.ui.templates.adapter.LUAdapterItemTemplate;
import com.obletix.mobile.ui.templates.adapter.LUBaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Dialog version of the NCChooserFragmentTemplate class.
 */
public class NCGroupedChooserDialogFragmentDialogTemplate extends NCDialogFragmentTemplate {
    private LUBaseAdapter mAdapter;
    private String mTitle;
    private List<String> mOptions;

    private DialogInterface.OnClickListener mOnClickListener;

    /**
     * Constructor for NCGroupedChooserDialogFragmentDialogTemplate
     *
     * @param onClickListener Adapter Item click listener
     */
    public NCGroupedChooserDialogFragmentDialogTemplate(final DialogInterface.OnClickListener onClickListener) {
        super();
        mOnClickListener = onClickListener;
        // This one list instance is kept for the object's life. setOptions copies into it, so an
        // adapter built over it sees later changes.
        mOptions = new ArrayList<String>();
    }

    @Override
    protected Dialog onCreateDialog(final Bundle savedInstanceState, final Context context) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);

        if (!TextUtils.isEmpty(getTitle())) {
            dialogBuilder.setTitle(getTitle());
        }

        // The adapter is built only when there are options. With none, mAdapter stays null, and
        // later setOptions calls show nothing until the dialog is created again.
        if (getOptions().size() > 0) {
            mAdapter = createAdapter();
            dialogBuilder.setAdapter(mAdapter, mOnClickListener);
        }

        Dialog alertDialog = dialogBuilder.create();
        // Tapping outside closes the dialog, which reaches the base class's onDismiss.
        alertDialog.setCanceledOnTouchOutside(true);

        return alertDialog;
    }

    /**
     * Creates an adapter for rendering of data.
     *
     * @return The adapter to render data.
     */
    protected LUBaseAdapter<String> createAdapter() {
        LUAdapterItemTemplate<String> adapterItemTemplate = createAdapterItemTemplate();
        // The adapter wraps the same list instance that setOptions refills. It does not wrap a
        // copy.
        return new LUBaseAdapter<String>(getActivity(), getOptions(), adapterItemTemplate);
    }

    /**
     * Creates an Adapter Item Template.
     *
     * @return The adapter Item Template.
     */
    protected LUAdapterItemTemplate<String> createAdapterItemTemplate() {
        return new NCGroupedChooserAdapterItemTemplate();
    }

    /**
     * Sets the title on the dialog.
     *
     * @param title - The title for the chooser
     */
    public void setTitle(final String title) {
        this.mTitle = title;
        // Before onActivityCreated there is no dialog yet. The title is kept in mTitle and applied
        // when onCreateDialog runs.
        Dialog dialog = getDialog();
        if (null != dialog) {
            dialog.setTitle(this.mTitle);
        }
    }

    /**
     * Gets the options for the chooser.
     *
     * @return mOptions - the list of options passed to the chooser fragment.
     */
    public List<String> getOptions() {
        return mOptions;
    }

    /**
     * Sets the options for the chooser
     *
     * @param options - The options passed to the chooser fragment.
     */
    public void setOptions(final List<String> options) {
        // Refills the existing list rather than replacing it, so the adapter holding it stays in
        // step once notified.
        this.mOptions.clear();
        this.mOptions.addAll(options);

        if (null != mAdapter) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Gets the title for the chooser.
     *
     * @return mTitle - The title for the chooser
     */
    public String getTitle() {
        return mTitle;
    }
}
