/*
 * Replacement of the clip printengine.asmx SOAP engine, which cannot be had: GetDeviceRestrictions
 * answers a device's printed coupons (the catalogue's printed offers of that device), as
 * LMPrintableOfferRestrictionsLoader and LMSavingsCardGetDeviceRestrictionsLoader read them.
 */
package oldservers

class PrintEngine(catalogue: OfferCatalogue) : SoapEngine("printengine.asmx", catalogue) {
    init {
        operations["GetDeviceRestrictions"] = Operation(encoded = true) { request ->
            if (!request.partner(keys.clipPartnerToken) || request.text("sDeviceID").isNullOrEmpty()) null
            else "<UserRestrictions><CouponList>" + catalogue.printed[request.text("sDeviceID")].orEmpty().joinToString("") {
                "<CouponLimits><ID>$it</ID><Printed>true</Printed><OnCard>false</OnCard><IsRedeemed>false</IsRedeemed></CouponLimits>"
            } + "</CouponList></UserRestrictions>"
        }
    }
}
