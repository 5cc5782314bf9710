/*
 * Gives the wallet offer details screen a concrete view by inflating the layout that the
 * old-school gallery cell uses. Every other legend and lifecycle hook is left empty. The offer and
 * button state are still saved and restored by the parent class, and subclasses must still supply
 * the two wallet actions.
 */
package com.obletix.ciapp.ui.content.gallery.showandsave.oldschool;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obletix.ciapp.ui.content.gallery.showandsave.NCShowAndSaveOffersDetailsFragment;
import com.obletix.mobile.ui.templates.fragment.LUBaseFragment;
import com.obletix.mobile.ui.templates.fragment.LULegendFragment;

public abstract class NCShowAndSaveOfferDetailsOldSchoolFragment extends NCShowAndSaveOffersDetailsFragment {

	@Override
	public void onPopToTopByLegend(LULegendFragment legendFragment) {
	}

	@Override
	public void onSetupLegend(LULegendFragment legendFragment, LUBaseFragment topFragment) {
	}

	@Override
	public void onRestoreLegendStack(LULegendFragment legendFragment, LUBaseFragment fragmentAboveInLegendStack) {
	}

	@Override
	protected void onRestoreFragmentState(Bundle savedInstanceState) {
	}

	@Override
	protected View onCreateContentView(LayoutInflater inflater,	ViewGroup container, Bundle savedInstanceState) {
		// Passing false for attachToRoot returns the view without adding it to container, so
		// container only supplies the layout parameters.
		View contentView = inflater.inflate(NCShowAndSaveOffersGalleryOldSchoolStaticTableCell.getLayoutResource(), container, false);
		return contentView;
	}

	@Override
	protected void onUnregisterEvents() {
	}

	@Override
	protected void onRegisterEvents() {
	}

	@Override
	protected void onSetupUI() {
	}

	@Override
	protected void onSetupModel() {
	}

	@Override
	protected void onSetupCompleted() {
	}

}
