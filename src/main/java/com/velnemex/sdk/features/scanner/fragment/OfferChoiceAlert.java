/*
 * Shows a non-cancellable dialog listing offers and hands the user's pick back as an RxJava
 * Single. Callers build the fragment with newInstance, which stores the offers and title in its
 * arguments. They then subscribe to showAlertForResult, which saves the emitter in mSubscriber and
 * shows the dialog. onViewCreated builds one row per offer. A row tap emits that offer unless
 * hasReachedLimit blocks it, and the cancel icon emits ShmUserCancelledException. An instance
 * without an emitter dismisses itself.
 */
package com.velnemex.sdk.features.scanner.fragment;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.bumptech.glide.Glide;
import com.velnemex.sdk.R;
import com.velnemex.sdk.VelnemexSdk;
import com.velnemex.sdk.core.model.sharedentities.ShmOffer;
import com.velnemex.sdk.core.model.sharedentities.ShmUserCancelledException;
import com.velnemex.sdk.core.model.tracking.ShmAnalyticPage;
import com.velnemex.sdk.helpers.DialogHelper;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;

/**
 * DialogFragment that creates programmatically offer list
 */
public class OfferChoiceAlert extends DialogFragment {

    /**
     * Bundle keys written by newInstance and read back in onViewCreated.
     */
    public static final String ARGS_OFFER_LIST_KEY = "offers";
    public static final String ARGS_ALERT_TITLE = "alert_title";

    /**
     * Set by showAlertForResult. A field is not carried over when the framework recreates the
     * fragment, and onViewCreated relies on that to spot a recreated dialog.
     */
    public SingleEmitter<? super ShmOffer> mSubscriber;

    /**
     * True when the offer can't be picked any more. Either the offer reports its own limit
     * reached, or the items pending in the SDK session use up what is left.
     */
    private boolean hasReachedLimit(ShmOffer offer) {

        if (offer.isLimitReached()) {
            return true;
        }

        int remainingUserItems, pendingItems;

        if (offer.isUsabilityMultiple()) {
            // Multiple use: what the user has left is the configured remaining count minus the
            // items pending in the session. pendingItems is fixed at 1, so only that difference
            // decides. For example, remaining 3 with 3 pending leaves 0, so the limit is reached,
            // while 1 pending leaves 2, so it is not.
            final int remainingItems = offer.getSubmissionSettings().getProductSelectionConfiguration().getRemainingItems();
            final int remainingPendingItems = VelnemexSdk.getInstance().getSession().itemsPending(offer.getIdentifier());
            remainingUserItems = remainingItems - remainingPendingItems;
            pendingItems = 1;
        } else {
            // Single use: remainingUserItems is 0, so the pending count alone decides. With 0
            // pending the offer can be picked, and with 1 or more it is blocked.
            remainingUserItems = 0;
            pendingItems = VelnemexSdk.getInstance().getSession().itemsPending(offer.getIdentifier());
        }

        // Returns false when nothing is pending or items are left. The branches above fix one of
        // the two values, so only the other one decides.
        return !((pendingItems == 0) || remainingUserItems > 0);
    }

    public static Single<OfferChoiceAlert> newInstance(List<ShmOffer> offers, String alertTitle) {

        // The empty check runs at call time, so an empty list yields a failed Single and no
        // fragment is created.
        if (offers.isEmpty()) {
            return Single.error(new IllegalArgumentException("offers can't be empty"));
        }

        // defer builds a fresh fragment for each subscription to the returned Single.
        return Single.defer(() -> {

            OfferChoiceAlert fragment = new OfferChoiceAlert();
            Bundle args = new Bundle();
            // putParcelableArrayList takes an ArrayList of Parcelable items, so the offers are
            // copied into one.
            args.putParcelableArrayList(ARGS_OFFER_LIST_KEY, new ArrayList<>(offers));
            args.putString(ARGS_ALERT_TITLE, alertTitle);
            fragment.setArguments(args);

            return Single.just(fragment);
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        ((VelnemexSdk) VelnemexSdk.getInstance()).onLogPage(ShmAnalyticPage.OFFER_SELECTION_LIST, null);

        Window window = getDialog().getWindow();

        if (window != null) {
            // requestFeature has to run before the window gets content, which is why the window is
            // styled here and not in onStart.
            window.requestFeature(Window.FEATURE_NO_TITLE);
            window.setBackgroundDrawableResource(R.drawable.shm_alert_background);
            WindowManager.LayoutParams attrs = window.getAttributes();
            attrs.windowAnimations = R.style.ShmDialogAnimation;
        }

        // Back press and outside touches cannot dismiss the dialog. It closes only through the
        // cancel icon or a choice, and each of these signals the emitter, or by itself when
        // recreated without one (onViewCreated).
        setCancelable(false);

        return inflater.inflate(R.layout.shm_alert_list_choice, container, true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Recreated after a configuration change, it has no emitter: no caller waits for its
        // choice any more, so it closes.
        if (mSubscriber == null) {
            dismiss();
            return;
        }

        // Null means no list was stored under the key, and then no title, rows or cancel handler
        // are set.
        List<ShmOffer> offers = getArguments().getParcelableArrayList(ARGS_OFFER_LIST_KEY);

        if (offers == null) {
            return;
        }

        Resources resources = getContext().getResources();

        LinearLayout mMainLayout = view.findViewById(R.id.alert_list_choice_linear_layout);
        String alertTitle = getArguments().getString(ARGS_ALERT_TITLE);
        TextView mTitleAlert = view.findViewById(R.id.alert_list_choice_title_text_view);
        mTitleAlert.setText(alertTitle);
        // SHOW_DIVIDER_MIDDLE draws dividers only between children, not before the first child or
        // after the last.
        mMainLayout.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        mMainLayout.setDividerDrawable(resources.getDrawable(R.drawable.shm_list_choice_divider));

        ImageView mCancelImageView = view.findViewById(R.id.alert_list_choice_cancel_image_view);
        // Cancel fails the Single with ShmUserCancelledException, which callers can tell apart
        // from a choice, and then closes the dialog.
        mCancelImageView.setOnClickListener(v -> {
            if (mSubscriber != null) {
                mSubscriber.onError(new ShmUserCancelledException());
            }
            dismiss();
        });

        LinearLayout mScrollContainer = view.findViewById(R.id.alert_list_choice_scroll_container);
        mScrollContainer.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        mScrollContainer.setDividerDrawable(resources.getDrawable(R.drawable.shm_list_choice_divider));

        for (ShmOffer offer : offers) {

            LayoutInflater inflater = LayoutInflater.from(this.getContext());

            // The parent is passed only so the row's layout params are built for a LinearLayout.
            // attachToRoot false leaves the adding to mScrollContainer below.
            View multiModeView = inflater.inflate(R.layout.shm_item_multi_submit_offer, mMainLayout, false);

            TextView offerTitleTextView = multiModeView.findViewById(R.id.item_multi_submit_offer_title);
            offerTitleTextView.setText(offer.getTitle());

            TextView offerSubTitleTextView = multiModeView.findViewById(R.id.item_multi_submit_offer_rebate);
            // Offers without a rebate summary hide the subtitle view completely.
            if (offer.getRebateSummary() != null) {
                offerSubTitleTextView.setText(offer.getRebateSummary());
                offerSubTitleTextView.setVisibility(View.VISIBLE);
            } else {
                offerSubTitleTextView.setVisibility(View.GONE);
            }

            ImageView imageView = multiModeView.findViewById(R.id.item_multi_submit_offer_image);
            Glide.with(getContext()).load(offer.getImageUrl()).into(imageView);

            multiModeView.setOnClickListener(v -> {

                // The limit is checked at tap time, so it uses the session's current pending
                // counts. A blocked offer leaves the dialog open and the Single unsignalled, and
                // only the max-reached alert is shown.
                if (!hasReachedLimit(offer)) {
                    if (mSubscriber != null) {
                        mSubscriber.onSuccess(offer);
                    }
                    dismiss();
                } else {
                    DialogHelper.showItemsMaxReachedAlert(getContext(), offer.getTitle())
                            .subscribe(() -> {}, Throwable::printStackTrace);
                }
            });
            // Inserting at index getChildCount appends, so rows keep the order of the offer list.
            mScrollContainer.addView(multiModeView, mScrollContainer.getChildCount());
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The dialog spans the screen's width. Set once its content is set, which makes a floating
        // window wrap its content.
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public Single<ShmOffer> showAlertForResult(FragmentManager fragmentManager) {
        // Nothing is shown until the Single is subscribed. Each subscription replaces mSubscriber
        // and shows the dialog again under the tag "dialog".
        return Single.create(subscriber -> {
            // The emitter is stored before show, so onViewCreated finds it and does not dismiss
            // the dialog.
            mSubscriber = subscriber;
            show(fragmentManager, "dialog");
        });
    }
}
