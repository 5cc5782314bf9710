/*
 * Reports a product scan for an offer to AuthenticatedApi. It first reads the device location on
 * the io scheduler and turns it into a Location with integer accuracy. If a location is found, the
 * scan is sent with it. If the location source completes empty, the scan is sent with a null
 * location instead.
 */
package com.velnemex.sdk.core.services

import com.velnemex.sdk.core.model.scan.ProductSelectionRequest
import com.velnemex.sdk.core.model.scan.ScanResponse
import com.velnemex.sdk.core.model.submission.Location
import com.velnemex.sdk.core.services.api.AuthenticatedApi
import com.velnemex.sdk.helpers.GeolocationHelper
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers

open class TrackingService(private val authenticatedApi: AuthenticatedApi)
{
	constructor() : this(RestClient.createAuthenticatedApi(AuthenticatedApi::class.java, false))

	fun scan(offerId: Int, productId: Int, barcode: String, barcodeType: String): Single<ScanResponse>
	{

		return GeolocationHelper().getCurrentUserLocation()
				.subscribeOn(Schedulers.io())
				.map { location: android.location.Location -> Location(location.latitude, location.longitude, location.accuracy.toInt()) }
				.flatMapSingleElement { location: Location ->
					authenticatedApi.trackProductScan(offerId, productId, ProductSelectionRequest(
							barcode,
							barcodeType,
							location))
				}
				// Without a location the scan is tracked anyway
				.switchIfEmpty(Single.defer {
					// Single.defer builds this request only when switchIfEmpty subscribes to it.
					// So this second call happens only after the location source has ended without
					// a value.
					authenticatedApi.trackProductScan(offerId, productId, ProductSelectionRequest(
							barcode,
							barcodeType,
							null))
				})
	}

}
