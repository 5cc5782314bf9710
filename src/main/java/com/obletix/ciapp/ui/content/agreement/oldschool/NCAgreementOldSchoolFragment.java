package com.obletix.ciapp.ui.content.agreement.oldschool;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.obletix.ciapp.R;
import com.obletix.ciapp.ui.content.agreement.NCAgreementFragment;
import com.obletix.mobile.foundation.LFLog;
import com.obletix.mobile.ui.templates.fragment.LUBaseFragment;
import com.obletix.mobile.ui.templates.fragment.LULegendFragment;

/**
 * Agreement fragment with buttons to accept or view the Terms of Service.
 *
 * @see {@link com.obletix.ciapp.ui.content.agreement.NCAgreementFragment}
 *
 */
@SuppressWarnings("javadoc")
public class NCAgreementOldSchoolFragment extends NCAgreementFragment
        implements View.OnClickListener, View.OnTouchListener {


    /*-- Interface: Legend Fragment Events --*/

    @Override
    protected void onSetupModel() {

    } /** End protected void onSetupModel() **/

    /**
     * The layout must contain button_accept and button_view. Both clicks route to onClick below.
     */
    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Setup
        View contentView = null;

        // Inflate content view.
        final int layoutId = R.layout.nc_agreement_oldschool_fragment;
        contentView = inflater.inflate(layoutId, container, false);
        if (null != contentView) {

            // Accept Button
            contentView.findViewById(R.id.button_accept).setOnClickListener(this);

            // ToS Button
            contentView.findViewById(R.id.button_view).setOnClickListener(this);

            // Gobble up the touches.
            contentView.setOnTouchListener(this);

        } else {
            // In this case null is returned as the content view.
            LFLog.assertFail("NCAgreement", "Inflated view is null");
        }

        return contentView;

    } /** End public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) **/

    @Override
    protected void onSetupUI() {

    }

    @Override
    protected void onRestoreFragmentState(Bundle savedInstanceState) {

    } /** protected void onRestoreFragmentState(Bundle savedInstanceState) **/

    @Override
    protected void onRegisterEvents() {

    } /** End protected void onRegisterEvents() **/

    @Override
    protected void onSetupCompleted() {

    } /** End protected void onSetupCompleted() **/

    @Override
    protected void onUnregisterEvents() {

    } /** End protected void onUnregisterEvents() **/

    /*-- Interface: LULegendFragment.LegendProxy --*/

    @Override
    public void onSetupLegend(LULegendFragment legend, LUBaseFragment topFragment) {
        // Do nothing.
    }

    @Override
    public void onPopToTopByLegend(LULegendFragment legend) {
        // Do nothing.
    }


    /*-- Interface: View.OnClickListener --*/

    @Override
    public void onClick(View view) {

        // Find view by ID
        int viewId = view.getId();

        // Clicks from any other view id are ignored.
        switch (viewId) {
            case R.id.button_accept:

                // Update the accepted ToS version
                acceptCurrentToS();

                // Clean up
                dismiss(true);
                // The version is saved before dismiss, so the listener already sees
                // shouldShowAgreement() as false.
                break;
            // This fragment stays in place and the ToS fragment is pushed over it through the
            // fragment handler.
            case R.id.button_view:

                showToSFragment();

                break;
        }

    } /** End public void onClick(View view) **/

    /*-- Interface: View.OnTouchListener --*/

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {

        // Just say yes to catching the down events so they don't pass through.
        return MotionEvent.ACTION_DOWN == motionEvent.getAction();

    } /** public boolean onTouch(View view, MotionEvent motionEvent) **/

} /** End public class NCAgreementOldSchoolFragment extends NCAgreementFragment **/
