/*
 * Shows a non-cancellable dialog that lists product names and returns the tapped product as an
 * RxJava Single. newInstance stores the products in the fragment's arguments. Subscribing to
 * showAlertForResult saves the emitter in mSubscriber and shows the dialog. onViewCreated builds
 * one text row per product in code. A row tap emits that product, the cancel icon emits
 * ShmUserCancelledException, and each is followed by dismiss. An instance recreated without an
 * emitter dismisses itself.
 */
package com.velnemex.sdk.features.scanner.fragment;

import android.content.res.Resources;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.velnemex.sdk.R;
import com.velnemex.sdk.VelnemexSdk;
import com.velnemex.sdk.core.model.sharedentities.ShmProduct;
import com.velnemex.sdk.core.model.sharedentities.ShmUserCancelledException;
import com.velnemex.sdk.core.model.tracking.ShmAnalyticPage;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;

/**
 * DialogFragment that creates programmatically product list
 */
public class ProductChoiceAlert extends DialogFragment {

    /**
     * Set by showAlertForResult and signalled once per dialog, by a row tap or by the cancel icon.
     * A fragment recreated by the framework starts with it null.
     */
    public SingleEmitter<? super ShmProduct> mSubscriber;

    /**
     * Bundle key written by newInstance and read in onViewCreated.
     */
    public static final String ARGS_PRODUCTS_LIST_KEY = "products";

    public static Single<ProductChoiceAlert> newInstance(List<ShmProduct> products) {

        // At least two products are needed. With 0 or 1 the returned Single fails with
        // IllegalArgumentException and no fragment is made. The check runs at call time, and defer
        // then builds a new fragment per subscription.
        if (products.size() < 2) {
            return Single.error(new IllegalArgumentException("Products must have at least 2 products"));
        }

        return Single.defer(() -> {

            ProductChoiceAlert fragment = new ProductChoiceAlert();
            Bundle args = new Bundle();
            // putParcelableArrayList takes an ArrayList of Parcelable items, so the products are
            // copied into one.
            args.putParcelableArrayList(ARGS_PRODUCTS_LIST_KEY, new ArrayList<>(products));
            fragment.setArguments(args);

            return Single.just(fragment);
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        ((VelnemexSdk) VelnemexSdk.getInstance()).onLogPage(ShmAnalyticPage.PRODUCT_SELECTION_LIST, null);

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
        // cancel icon or a product choice, and each of these signals the emitter, or by itself when
        // recreated without one (onViewCreated).
        setCancelable(false);

        return inflater.inflate(R.layout.shm_alert_list_choice, container, true);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The dialog spans the screen's width. Set once its content is set, which makes a floating
        // window wrap its content.
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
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

        // Null means no list was stored under the key, and then nothing is built: no title, rows
        // or cancel handler.
        List<ShmProduct> products = getArguments().getParcelableArrayList(ARGS_PRODUCTS_LIST_KEY);

        if (products == null) {
            return;
        }

        Resources resources = getContext().getResources();

        LinearLayout mMainLayout = view.findViewById(R.id.alert_list_choice_linear_layout);
        TextView mTitleAlert = view.findViewById(R.id.alert_list_choice_title_text_view);
        // The title comes from a fixed string resource, since this alert takes no title argument.
        mTitleAlert.setText(R.string.shm_submission_scan_alert_product_choice_title_label);
        // SHOW_DIVIDER_MIDDLE draws dividers only between rows, not before the first row or after
        // the last.
        mMainLayout.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        mMainLayout.setDividerDrawable(resources.getDrawable(R.drawable.shm_list_choice_divider));

        ImageView mCancelImageView = view.findViewById(R.id.alert_list_choice_cancel_image_view);
        // Cancel fails the Single with ShmUserCancelledException and then closes the dialog.
        mCancelImageView.setOnClickListener(v -> {
            if (mSubscriber != null) {
                mSubscriber.onError(new ShmUserCancelledException());
            }
            dismiss();
        });

        LinearLayout mScrollContainer = view.findViewById(R.id.alert_list_choice_scroll_container);
        mScrollContainer.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        mScrollContainer.setDividerDrawable(resources.getDrawable(R.drawable.shm_list_choice_divider));

        for (ShmProduct product : products) {
            // The same padding goes on all four sides of each row.
            int padding = resources.getDimensionPixelOffset(R.dimen.shm_spacing_normal);

            AppCompatTextView textView = new AppCompatTextView(this.getContext());

            textView.setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // getDimensionPixelSize already returns pixels, so the size is set in COMPLEX_UNIT_PX
            // and is not scaled a second time.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimensionPixelSize(R.dimen.shm_font_normal));
            textView.setPadding(padding, padding, padding, padding);
            textView.setText(product.getName());
            // Products have no limit check, so every tap emits its product and closes the dialog.
            textView.setOnClickListener(v -> {
                if (mSubscriber != null) {
                    mSubscriber.onSuccess(product);
                }
                dismiss();
            });

            // Inserting at index getChildCount appends, so rows keep the order of the product
            // list.
            mScrollContainer.addView(textView, mScrollContainer.getChildCount());
        }
    }

    public Single<ShmProduct> showAlertForResult(FragmentManager fragmentManager) {
        // Nothing is shown until the Single is subscribed. Each subscription replaces mSubscriber
        // and shows the dialog under the tag "dialog".
        return Single.create(subscriber -> {
            // The emitter is stored before show, so onViewCreated finds it and does not dismiss
            // the dialog.
            mSubscriber = subscriber;
            show(fragmentManager, "dialog");
        });
    }
}
