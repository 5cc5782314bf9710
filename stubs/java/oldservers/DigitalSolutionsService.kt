/*
 * Replacement of the couponweb DigitalSolutionsService.asmx SOAP engine, which cannot be had: a local
 * offer's merchant and store locations (GetAdditionalOfferInfo), from the catalogue, as
 * LMLocalOfferGetAdditionalOfferInfoLoader reads them (a store with no phone number has no Phone element, as the
 * service leaves out a value it has not). Account operations may join [operations].
 */
package oldservers

class DigitalSolutionsService(catalogue: OfferCatalogue) : SoapEngine("DigitalSolutionsService.asmx", catalogue) {
    init {
        operations["GetAdditionalOfferInfo"] = Operation(encoded = false) { request ->
            val offer = catalogue.offer(request.text("nCouponID").orEmpty())
            if (!request.partner(keys.couponWebPartnerToken) || offer?.kind != "local") null
            else "<Result><AdditionalDetail><PubPromoImageURLSuffix>http://localhost:8090/cpr/images/${offer.id}-promo.png</PubPromoImageURLSuffix>" +
                "<MerchName>${escape(offer.brand)}</MerchName><Locations>" + offer.stores.joinToString("") {
                    "<LocationDetail><Address1>${escape(it.street)}</Address1><Address2></Address2><City>${escape(it.city)}</City>" +
                        "<State>${it.state}</State><Zip>${it.zip}</Zip>" + (if (it.phone.isEmpty()) "" else "<Phone>${it.phone}</Phone>") +
                        "<Latitude>${it.latitude}</Latitude><Longitude>${it.longitude}</Longitude></LocationDetail>"
                } + "</Locations></AdditionalDetail></Result>"
        }
    }
}
