/*
 * Contract for a scanning screen that collects several offers and can show loading states; Data
 * wraps the list of offers scanned so far. Two methods return RxJava Singles, so the presenter can
 * wait for the answer to a retry alert and for the barcode list that a crescendo flow produces for
 * one offer, starting from an initial barcode.
 */
package com.velnemex.sdk.features.scanner.presenter.iview;

import com.velnemex.sdk.core.model.scan.State;
import com.velnemex.sdk.core.model.sharedentities.ShmOffer;
import com.velnemex.sdk.features.BasePresenter;
import com.velnemex.sdk.features.ILoadableView;

import java.util.List;

import io.reactivex.Single;

public interface IMultiScanView extends BasePresenter.IView, ILoadableView
{
    class Data
    {
        public List<ShmOffer> scannedOffers;

        public List<ShmOffer> getScannedOffers()
        {
            return scannedOffers;
        }

        public void setScannedOffers(List<ShmOffer> scannedOffers)
        {
            this.scannedOffers = scannedOffers;
        }
    }

    void addScannedOffer(ShmOffer offer, int nbScanned);
    void alertAbandon();
    void finishWithWrongMode();
    void goToBack();
    void goToSubmission();
    void initScanner(boolean isManualSubmissionAllowed);
    void requestCameraPermission();
    void setOffersWithoutBarcodeButtonVisibility(int visibility);
    void showState(State state);

    Single<Boolean> showRetryAlert(String message);
    Single<List<String>> startCrescendo(ShmOffer offer, String initialBarcode);
}
