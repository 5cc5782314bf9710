/*
 * Replacement state of the older app's offer servers (cpr and the clip/couponweb SOAP engines),
 * which cannot be had: the partner keys the app's settings carry (res/xml/app_config_defaults.xml),
 * a small catalogue of offers with categories and places that tests and the start add to, and what
 * the servers were asked to keep: coupon emails sent, savings cards per user, offers loaded to a card.
 */
package oldservers

import java.util.concurrent.CopyOnWriteArrayList
import kotlin.math.abs

/** The settings' api.config keys the loaders sign and encode with. */
class PartnerKeys(
    val pid: String = PID,
    val nid: String = "1",
    val shortKey: String = "short-key",
    val longKey: String = "long-key",
    val clipPartnerToken: String = "clip-partner-token",
    val loyaltyCardPartnerToken: String = "loyalty-card-partner-token",
    val couponWebPartnerToken: String = "couponweb-partner-token",
)

/** A store: a savings-card merchant ([cardPrefix]: the first digits of its cards' numbers) or a local offer's shop. */
class Store(
    val id: String, val name: String,
    val street: String = "", val city: String = "", val state: String = "", val zip: String = "",
    val phone: String = "", val latitude: Double = 0.0, val longitude: Double = 0.0,
    val cardPrefix: String? = null,
)

/**
 * An offer of the catalogue. [kind]: "pah" printable, "s2c" save to a savings card, "local"; [zip] null: national,
 * else geotargeted to that ZIP code and the place [latitude], [longitude]; [stores]: the savings-card merchants or the
 * local offer's shops.
 */
class Offer(
    val id: String, val kind: String, val brand: String, val summary: String, val description: String,
    val categoryId: String, val category: String, val valueCents: Int = 100,
    val zip: String? = null, val latitude: Double = 0.0, val longitude: Double = 0.0,
    val stores: List<Store> = emptyList(),
) {
    fun near(zipCode: String?, lat: Double?, lng: Double?) = zip == null ||
        (zipCode != null && zipCode == zip) || (lat != null && lng != null && abs(lat - latitude) < 0.5 && abs(lng - longitude) < 0.5)
}

class SavingsCard(val storeId: String, val number: String)

class OfferCatalogue(val keys: PartnerKeys = PartnerKeys()) {
    val offers = CopyOnWriteArrayList<Offer>()
    val stores = CopyOnWriteArrayList<Store>()
    /** Emails sent by /email_offer: the address and the coupon ids. */
    val emailsSent = CopyOnWriteArrayList<Pair<String, List<String>>>()
    /** Savings cards per user id. */
    val cards = HashMap<String, MutableList<SavingsCard>>()
    /** Offers loaded to a card: the card number and the coupon id. */
    val loadedToCard = CopyOnWriteArrayList<Pair<String, String>>()
    /** Offers activated by cpr's /digital: the hashed user token and the coupon id. */
    val activated = CopyOnWriteArrayList<Pair<String, String>>()
    /** Printed offers per device id (printengine's restrictions). */
    val printed = HashMap<String, MutableSet<String>>()

    fun offer(id: String) = offers.firstOrNull { it.id == id }
    fun store(id: String) = stores.firstOrNull { it.id == id }
    fun cardsOf(userId: String) = synchronized(this) { cards.getOrPut(userId) { mutableListOf() } }

    /** A small catalogue (OldServers starts with it): printable, savings-card and local offers around Chicago (60601). */
    fun sample() = apply {
        val market = Store("101", "Corner Market", cardPrefix = "4321")
        val grocer = Store("102", "Fresh Grocer", cardPrefix = "5678")
        val pizza = Store("201", "Lakeside Pizza", "12 Main St", "Chicago", "IL", "60601", "312-555-0100", 41.886, -87.624)
        stores += listOf(market, grocer, pizza)
        offers += Offer("1001", "pah", "Crunchy Oats", "Save $1.00", "on any one box of Crunchy Oats cereal", "10", "Breakfast", 100)
        offers += Offer("1002", "pah", "Morning Brew", "Save $0.75", "on one bag of Morning Brew coffee", "10", "Breakfast", 75)
        offers += Offer("1003", "pah", "Sparkle", "Save $2.00", "on any Sparkle dish soap", "20", "Household", 200)
        offers += Offer("1004", "pah", "Sunny Farms", "Save $0.50", "on Sunny Farms milk", "30", "Dairy", 50, zip = "60601", latitude = 41.886, longitude = -87.624)
        offers += Offer("2001", "s2c", "Crisp Chips", "Save $1.00", "on two bags of Crisp Chips", "40", "Snacks", 100, stores = listOf(market, grocer))
        offers += Offer("2002", "s2c", "Fizz Cola", "Save $1.50", "on a 12-pack of Fizz Cola", "50", "Beverages", 150, stores = listOf(market))
        offers += Offer("3001", "local", "Lakeside Pizza", "20% off", "any large pizza", "60", "Restaurants", 0, zip = "60601", latitude = 41.886, longitude = -87.624, stores = listOf(pizza))
    }
}
