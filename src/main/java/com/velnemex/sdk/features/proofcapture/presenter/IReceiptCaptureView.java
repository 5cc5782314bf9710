/*
 * Two calls a presenter uses to switch a receipt capture screen between auto and manual mode.
 */
package com.velnemex.sdk.features.proofcapture.presenter;

import com.velnemex.sdk.features.BasePresenter;

public interface IReceiptCaptureView extends BasePresenter.IView{

    void changeToAutoMode();

    void changeToManualMode();
}
