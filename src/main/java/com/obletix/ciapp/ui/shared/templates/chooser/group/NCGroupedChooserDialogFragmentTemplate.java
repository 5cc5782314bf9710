/*
 * Presents the chooser as a fragment that supplies no content view and instead drives a separate
 * dialog template. Fragment lifecycle calls are forwarded to that template, which builds the
 * dialog when the activity is created, shows it on start, hides it on stop and dismisses it when
 * the view is destroyed. Options and title are kept both in the base fragment, which saves them,
 * and in the template, which renders them. A row tap reports the single chosen option to the
 * chooser listener and then asks the legend fragment to pop.
 */
package com.obletix.ciapp.ui.shared.templates.chooser.group;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obletix.ciapp.ui.shared.templates.chooser.NCChooserFragmentTemplate;
import com.obletix.ciapp.ui.shared.templates.dialog.NCDialogFragmentTemplate;
import com.obletix.mobile.ui.templates.fragment.LUBaseFragment;
import com.obletix.mobile.ui.templates.fragment.LULegendFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Creates a dialog version of the Option Chooser Fragment
 */
public class NCGroupedChooserDialogFragmentTemplate extends NCChooserFragmentTemplate implements NCDialogFragmentTemplate.NCDialogFragmentTemplateListener {
    NCGroupedChooserDialogFragmentDialogTemplate mDialogFragmentTemplate;
    /**
     * Field initializers run before the constructor body, so this listener already exists when it
     * is handed to the dialog template.
     */
    DialogListClickListener mDialogClickListener = new DialogListClickListener();

    /**
     * Constructor for the NCGroup Chooser Dialog Fragment.
     */
    public NCGroupedChooserDialogFragmentTemplate() {
        super();
        mDialogFragmentTemplate = new NCGroupedChooserDialogFragmentDialogTemplate(mDialogClickListener);
        // Routes dismiss events from the template back to onDismiss below, which pops through the
        // legend fragment.
        mDialogFragmentTemplate.setListener(this);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The template keeps this activity as the dialog's owner and context, so it must be
        // attached before onActivityCreated builds the dialog.
        mDialogFragmentTemplate.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    @Override
    protected void onSetupModel() {
    }

    @Override
    protected void onSetupUI() {
    }

    @Override
    protected void onRestoreFragmentState(Bundle savedInstanceState) {
    }

    @Override
    protected void onRegisterEvents() {
    }

    @Override
    protected void onSetupCompleted() {
    }

    @Override
    public void onRestoreLegendStack(LULegendFragment legendFragment, LUBaseFragment fragmentToDisplay) {
    }

    @Override
    public void onSetupLegend(LULegendFragment legendFragment, LUBaseFragment fragmentToDisplay) {
    }

    @Override
    public void onPopToTopByLegend(LULegendFragment legendFragment) {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // After recreation the base onCreate has already restored options and title from the
        // bundle. They are pushed into the template before it builds the dialog, because the
        // dialog reads its title and adapter contents only at build time.
        if (null != savedInstanceState) {
            mDialogFragmentTemplate.setTitle(getChooserTitle());
            mDialogFragmentTemplate.setOptions(getOptions());
        }
        mDialogFragmentTemplate.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onStart() {
        super.onStart();
        mDialogFragmentTemplate.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        mDialogFragmentTemplate.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mDialogFragmentTemplate.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        mDialogFragmentTemplate.onStop();
    }

    @Override
    public void onDestroyView() {
        // The forwarded onPause has already marked the template paused, so the dismiss callback
        // this triggers does not dispatch onDismiss back to this fragment.
        mDialogFragmentTemplate.onDestroyView();
        super.onDestroyView();
    }

    @Override
    protected void onUnregisterEvents() {
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mDialogFragmentTemplate.onSaveInstanceState(outState);
    }

    @Override
    public void setOptions(List<String> options) {
        super.setOptions(options);
        mDialogFragmentTemplate.setOptions(options);
    }

    @Override
    public void setChooserTitle(String title) {
        super.setChooserTitle(title);
        mDialogFragmentTemplate.setTitle(title);
    }

    @Override
    public void onDismiss(NCDialogFragmentTemplate dialogTemplate) {
        dismiss();
    }

    /**
     * Internal click listener for the NCGroupedChooserDialogFragmentTemplate.
     */
    protected class DialogListClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            NCChooserFragmentTemplate.NCGroupedChooserListener listener = getListener();
            if (null != listener) {
                List<String> options = new ArrayList<String>();
                // which is the tapped row's position. With options A, B, C, tapping the second row
                // gives which 1, and the listener receives a one-item list holding B.
                options.add(getOptions().get(which));
                listener.onOptionSelected(NCGroupedChooserDialogFragmentTemplate.this, options);
            }
            dismiss();
        }
    }

    /**
     * Method to dismiss the dialog and return to the prior fragment.
     */
    protected void dismiss() {
        getLegendFragment().popFragment(false);
    }
}
