/*
 * Single-method callback that receives the identifier of a clicked offer.
 */
package com.velnemex.sdk.features.scanner.listener;

import com.velnemex.sdk.core.model.sharedentities.ShmIdentifier;

public interface OfferClickListener
{
    void onOfferClick(ShmIdentifier offerIdentifier);
}
