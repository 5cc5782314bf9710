/*
 * A single callback that shows or hides the skip receipt control; ReceiptInterstitialPresenter
 * drives it.
 */
package com.velnemex.sdk.features.proofcapture.presenter;

import com.velnemex.sdk.features.BasePresenter;

public interface IReceiptInterstitialView extends BasePresenter.IView {

    void showSkipReceipt(boolean show);
}
