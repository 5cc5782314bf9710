/*
 * Operations VerifyScanPresenter calls on its screen: camera setup and permission request, leaving
 * the screen, and the three outcomes of a verify scan (offers shown, offer already used, no offer
 * eligible).
 */
package com.velnemex.sdk.features.scanner.presenter.iview;

import com.velnemex.sdk.features.BasePresenter;
import com.velnemex.sdk.features.scanner.model.VerifyScanData;

public interface IVerifyScanView extends BasePresenter.IView
{
    void goToBack();
    void initScanner();
    void requestCameraPermission();
    void showInitialState();
    void showNoOffersEligible(String barcode);
    void showOfferAlreadyUsed(String offerTitle);
    void showOffers(VerifyScanData.OffersData offersData);
}
