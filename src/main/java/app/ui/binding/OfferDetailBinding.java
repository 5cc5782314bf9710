/*
 * Holds the views of an offer detail layout: an image, an icon, title, subtitle and price texts,
 * optional action and secondary buttons, an optional separator and spacer, and six optional
 * guidelines. The constructor stores each reference in order with no lookup or checks, and getRoot
 * returns the root view.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.button.MaterialButton;

public final class OfferDetailBinding implements ViewBinding {
	@NonNull
	public final View rootView;

	/**
	 * Every guideline field is nullable, so code that positions views against a guideline must
	 * check it for null first.
	 */
	@androidx.annotation.Nullable
	public final Guideline topGuideline;

	@androidx.annotation.Nullable
	public final Guideline bottomGuideline;

	/**
	 * image, icon and the three texts are the only required children besides the root.
	 */
	@NonNull
	public final ImageView image;

	@androidx.annotation.Nullable
	public final Guideline centerGuideline;

	/**
	 * Both buttons are nullable, so a layout without actions can be bound; callers must check them
	 * before setting click handlers.
	 */
	@androidx.annotation.Nullable
	public final MaterialButton actionButton;

	@NonNull
	public final TextView titleText;

	@NonNull
	public final TextView subtitleText;

	@NonNull
	public final ImageView icon;

	@NonNull
	public final TextView priceText;

	@androidx.annotation.Nullable
	public final Guideline leftGuideline;

	@androidx.annotation.Nullable
	public final Guideline rightGuideline;

	@androidx.annotation.Nullable
	public final MaterialButton secondaryButton;

	@androidx.annotation.Nullable
	public final View separator;

	@androidx.annotation.Nullable
	public final Space spacer;

	@androidx.annotation.Nullable
	public final Guideline bottomInsetGuideline;

	/**
	 * Takes sixteen parameters in the same order as the fields. Several Guideline arguments and
	 * the three TextView arguments share a type, so swapping two of them still compiles.
	 */
	public OfferDetailBinding(@NonNull View rootView,
		@androidx.annotation.Nullable Guideline topGuideline,
		@androidx.annotation.Nullable Guideline bottomGuideline, @NonNull ImageView image,
		@androidx.annotation.Nullable Guideline centerGuideline,
		@androidx.annotation.Nullable MaterialButton actionButton, @NonNull TextView titleText,
		@NonNull TextView subtitleText, @NonNull ImageView icon, @NonNull TextView priceText,
		@androidx.annotation.Nullable Guideline leftGuideline,
		@androidx.annotation.Nullable Guideline rightGuideline,
		@androidx.annotation.Nullable MaterialButton secondaryButton,
		@androidx.annotation.Nullable View separator, @androidx.annotation.Nullable Space spacer,
		@androidx.annotation.Nullable Guideline bottomInsetGuideline) {
		this.rootView = rootView;
		this.topGuideline = topGuideline;
		this.bottomGuideline = bottomGuideline;
		this.image = image;
		this.centerGuideline = centerGuideline;
		this.actionButton = actionButton;
		this.titleText = titleText;
		this.subtitleText = subtitleText;
		this.icon = icon;
		this.priceText = priceText;
		this.leftGuideline = leftGuideline;
		this.rightGuideline = rightGuideline;
		this.secondaryButton = secondaryButton;
		this.separator = separator;
		this.spacer = spacer;
		this.bottomInsetGuideline = bottomInsetGuideline;
	}

	@Override
	@NonNull
	public View getRoot() {
		return rootView;
	}
}
