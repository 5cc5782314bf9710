/*
 * Callback contract for removing one scanned offer, implemented by MultiScanPresenter.
 */
package com.velnemex.sdk.features.scanner.listener;

import com.velnemex.sdk.core.model.sharedentities.ShmOffer;

public interface ISubmissionOfferListListener
{
    void removeScannedOffer(ShmOffer offer);
}
