/*
 * Replacement of the clip registrationengine.asmx SOAP engine, which cannot be had: a user's savings cards
 * (GetUserLoyaltyCardInfo, UpdateUserLoyaltyCardInfo adds, DeleteUserLoyaltyCardInfo), kept per user id
 * in the catalogue; a card number is refused unless it has 12 to 19 digits and starts with its store's
 * card prefix. Account operations may join [operations].
 */
package oldservers

class RegistrationEngine(catalogue: OfferCatalogue) : SoapEngine("registrationengine.asmx", catalogue) {
    init {
        operations["GetUserLoyaltyCardInfo"] = Operation(encoded = false) { request ->
            if (!request.partner(keys.loyaltyCardPartnerToken)) null else cards(request.text("nUserID").orEmpty())
        }
        operations["UpdateUserLoyaltyCardInfo"] = Operation(encoded = false) { request ->
            val user = request.text("nUserID").orEmpty()
            val added = request.child("cardsAdded")?.children("UserLoyaltyCards").orEmpty()
                .map { SavingsCard(it.text("StoreID").orEmpty(), it.text("LCNumber").orEmpty().substringBefore("|")) }
            when {
                !request.partner(keys.loyaltyCardPartnerToken) -> null
                added.isEmpty() || added.any { !valid(it) } -> fail("Invalid card number")
                else -> {
                    synchronized(catalogue) { catalogue.cardsOf(user).apply { removeAll { c -> added.any { it.storeId == c.storeId } }; addAll(added) } }
                    cards(user)
                }
            }
        }
        operations["DeleteUserLoyaltyCardInfo"] = Operation(encoded = false) { request ->
            val user = request.text("nUserID").orEmpty()
            when {
                !request.partner(keys.loyaltyCardPartnerToken) -> null
                !synchronized(catalogue) { catalogue.cardsOf(user).removeAll { it.storeId == request.text("StoreID") && it.number == request.text("LCNumber") } } ->
                    fail("No such card")
                else -> cards(user)
            }
        }
    }

    private fun valid(card: SavingsCard) = card.number.matches(Regex("[0-9]{12,19}")) &&
        catalogue.store(card.storeId)?.cardPrefix?.let { card.number.startsWith(it) } == true

    private fun cards(user: String) = ok(synchronized(catalogue) { catalogue.cardsOf(user).toList() }.joinToString("") {
        "<UserLoyaltyCards><StoreID>${it.storeId}</StoreID><LCNumber>${it.number}</LCNumber></UserLoyaltyCards>"
    })
}
