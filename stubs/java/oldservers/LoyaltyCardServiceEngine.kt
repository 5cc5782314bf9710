/*
 * Replacement of the clip loyaltycardserviceengine.asmx SOAP engine, which cannot be had: the savings-card
 * merchants (GetSupportedStores), the offers loaded to a user's cards (GetCouponsInCards) and loading offers
 * to the user's cards (AddOffersToCards), from the catalogue, as the LMSavingsCard* loaders read them.
 */
package oldservers

import java.text.SimpleDateFormat
import java.util.Date

class LoyaltyCardServiceEngine(catalogue: OfferCatalogue) : SoapEngine("loyaltycardserviceengine.asmx", catalogue) {
    init {
        operations["GetSupportedStores"] = Operation(encoded = true) { request ->
            if (!request.partner(keys.loyaltyCardPartnerToken)) null
            else ok(catalogue.stores.filter { it.cardPrefix != null }.joinToString("") {
                "<Store><StoreID>${it.id}</StoreID><StoreName>${escape(it.name)}</StoreName></Store>"
            })
        }
        operations["GetCouponsInCards"] = Operation(encoded = true) { request ->
            if (!request.partner(keys.loyaltyCardPartnerToken)) null
            else {
                val numbers = catalogue.cardsOf(request.text("nUserID").orEmpty()).map { it.number }
                val date = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")
                ok("<ImageURLPrefix>http://localhost:8090/cpr/images/</ImageURLPrefix>" + catalogue.loadedToCard
                    .filter { it.first in numbers }.mapNotNull { catalogue.offer(it.second) }.distinct().joinToString("") {
                        "<CardCoupon><ID>${it.id}</ID><Val>${it.valueCents}</Val><Summ>${escape(it.summary)}</Summ>" +
                            "<L1>${escape(it.description)}</L1><BrandName>${escape(it.brand)}</BrandName><CatID>${it.categoryId}</CatID>" +
                            "<CatDesc>${escape(it.category)}</CatDesc><StartDate>${date.format(Date())}</StartDate>" +
                            "<Exp>${date.format(Date(System.currentTimeMillis() + 30L * 24 * 3600 * 1000))}</Exp><ISuff>${it.id}.png</ISuff></CardCoupon>"
                    })
            }
        }
        operations["AddOffersToCards"] = Operation(encoded = true) { request ->
            val add = request.child("addRequest")
            if (!request.partner(keys.loyaltyCardPartnerToken) || add == null) null
            else {
                val cards = catalogue.cardsOf(add.text("nUserID").orEmpty())
                val errors = add.child("sCouponIDs")?.children("string").orEmpty().map { it.textContent.trim() }.filter { id ->
                    val offer = catalogue.offer(id)
                    val onCards = cards.filter { card -> offer?.kind == "s2c" && offer.stores.any { it.id == card.storeId } }
                    onCards.forEach { catalogue.loadedToCard += it.number to id }
                    onCards.isEmpty()
                }
                "<Result><ErrorCoupons>" + errors.joinToString("") {
                    "<CardErrorCouponEntity><CouponID>$it</CouponID><ErrorMsg>No savings card for this offer</ErrorMsg></CardErrorCouponEntity>"
                } + "</ErrorCoupons></Result>"
            }
        }
    }
}
