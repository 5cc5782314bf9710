/*
 * Replacement for M2, the app's REST server (config key network|riq|hostUrl), which cannot be had.
 * A small JDK HttpServer on 127.0.0.1 serving the endpoints the app calls: register, log in,
 * password reset, profile, user sync, phone verification, PayPal link/unlink, wallet details,
 * payout and shopping history, offer modules, activation, retailers and card link/unlink, and the
 * barcode (UPC) query and match of activated offers, from the product barcodes the offers carry.
 * State (users, tokens, activations, linked cards, codes sent) lives in memory; every request must
 * carry the app id ("a") and the OAuth-style HMAC-SHA1 signing headers the app sends.
 * Started by the tests and by `main` (args: port appId publicKey privateKey).
 */
package m2

import com.fasterxml.jackson.databind.ObjectMapper
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.Base64
import java.util.UUID
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

class M2Server(
    port: Int,
    private val appId: String,
    private val publicKey: String,
    private val privateKey: String
) {
    class User(val userId: String, val email: String, var password: String, val zipCode: String?) {
        val token = UUID.randomUUID().toString()
        var phoneNumber: String? = null
        var phoneNumberVerified = false
        var paypalEmail: String? = null
        val activations = LinkedHashMap<String, Long>()
        val cards = LinkedHashMap<String, String>()
        val payouts = mutableListOf<Map<String, Any?>>()
        val transactions = mutableListOf<Map<String, Any?>>()
    }

    private class M2Error(val status: Int, val code: Int, message: String) : Exception(message)

    private val json = ObjectMapper()
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
    val users = LinkedHashMap<String, User>()
    /** Codes "sent" by SMS or voice call, by phone number: the outbox a phone would read. */
    val sentCodes = LinkedHashMap<String, String>()
    /** Password-reset mails sent, by address. */
    val resetMails = mutableListOf<String>()
    /** The user's paper receipts that the receipt server recorded (ReceiptHistory.kt's shareReceipts). */
    var receiptTransactions: (User) -> List<Map<String, Any?>> = { emptyList() }

    val port: Int get() = server.address.port

    init {
        server.createContext("/") { exchange -> handle(exchange) }
    }

    fun start() = apply { server.start() }
    fun stop() = server.stop(0)

    /** M2 pays [amount] (USD) out to [user]'s PayPal account now: a credited payout in their payout history. */
    fun payOut(user: User, amount: Double) {
        user.payouts += mapOf("payoutId" to "payout-${user.payouts.size + 1}", "amount" to amount, "currency" to "USD",
            "paymentMode" to "paypal", "status" to "SUCCESS", "tripDate" to System.currentTimeMillis())
    }

    private fun handle(exchange: HttpExchange) {
        val (status, body) = try {
            val raw = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
            checkSignature(exchange, raw)
            val query = exchange.requestURI.rawQuery.orEmpty().split("&").filter { it.isNotEmpty() }
                .associate { it.substringBefore("=") to URLDecoder.decode(it.substringAfter("=", ""), "UTF-8") }
            if (query["a"] != appId) throw M2Error(400, 40000, "Invalid app id")
            200 to route(exchange.requestMethod, exchange.requestURI.path.trim('/'), query, raw)
        } catch (e: M2Error) {
            e.status to mapOf("errorCode" to e.code.toString(), "errorDescription" to e.message, "httpStatus" to e.status)
        }
        val bytes = json.writeValueAsBytes(body)
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    /** The app signs "<path?query><METHOD><timestamp><body>" with the private key. */
    private fun checkSignature(exchange: HttpExchange, body: String) {
        val headers = exchange.requestHeaders
        if (headers.getFirst("oauth_consumer_key") != publicKey || headers.getFirst("oauth_signature_method") != "HMAC-SHA1")
            throw M2Error(401, 40101, "Invalid partner key")
        val signed = exchange.requestURI.toString().removePrefix("/") + exchange.requestMethod +
            headers.getFirst("oauth_timestamp").orEmpty() + body
        val mac = Mac.getInstance("HmacSHA1").apply { init(SecretKeySpec(privateKey.toByteArray(), "HmacSHA1")) }
        val expected = Base64.getEncoder().encodeToString(mac.doFinal(signed.toByteArray()))
        if (headers.getFirst("oauth_signature") != expected) throw M2Error(401, 40101, "Invalid signature")
    }

    private fun route(method: String, path: String, query: Map<String, String>, raw: String): Any {
        val body: Map<String, Any?> = if (raw.isBlank()) emptyMap() else json.readValue(raw, Map::class.java) as Map<String, Any?>
        val user by lazy { users.values.firstOrNull { it.token == query["t"] } ?: throw M2Error(401, 40037, "Malformed access token") }
        return when ("$method $path") {
            "POST mobile/v2/user/register" -> {
                val email = body["email"] as String
                if (email in users) throw M2Error(409, 40901, "Email already registered")
                val password = body["password"] as String
                if (password.length < 6) throw M2Error(400, 40041, "Invalid password length")
                User(UUID.randomUUID().toString(), email, password, body["postal_code"] as String?)
                    .also { users[email] = it }.let(::account)
            }
            "POST mobile/v2/user/login" -> {
                val found = users[body["email"]] ?: throw M2Error(404, 40045, "Email not registered")
                if (found.password != body["password"]) throw M2Error(401, 4312, "Incorrect username or password")
                account(found)
            }
            "POST mobile/v1/user/resetPassword" -> {
                val email = body["email"] as String
                if (email !in users) throw M2Error(404, 40045, "Email not registered")
                resetMails += email
                emptyMap<String, Any>()
            }
            "GET mobile/v1/user/profile" -> mapOf(
                "ciEmail" to user.email, "paypalEmail" to user.paypalEmail, "zipCode" to user.zipCode,
                "phoneNumber" to user.phoneNumber, "phoneNumberVerified" to user.phoneNumberVerified
            )
            "GET mobile/v1/user/usersync" -> mapOf("CIUserCookie" to "${query["domain"]}:${user.userId}")
            "POST mobile/v2/verification/authcode" -> {
                val phone = body["phoneNumber"] as String
                if (users.values.any { it !== user && it.phoneNumberVerified && it.phoneNumber == phone })
                    throw M2Error(409, 40406, "Phone number already in use")
                user.phoneNumber = phone
                user.phoneNumberVerified = false
                // the same code for a number in every run, so a user who read it (the start prints it) can type it in a later run
                sentCodes[phone] = (100000 + java.util.Random(phone.hashCode().toLong()).nextInt(900000)).toString()
                mapOf("referenceId" to UUID.randomUUID().toString())
            }
            "POST mobile/v2/verification/verify" -> {
                val phone = body["phoneNumber"] as String
                if (phone != user.phoneNumber || sentCodes[phone] != body["authCode"])
                    throw M2Error(400, 40413, "Authentication code does not match the phone number")
                sentCodes.remove(phone)
                user.phoneNumberVerified = true
                mapOf("deviceId" to user.token)
            }
            "POST mobile/v3/paypal/link" -> {
                val email = body["emailAddress"] as String
                if (users.values.any { it !== user && it.paypalEmail == email }) throw M2Error(409, 40902, "PayPal account already linked")
                user.paypalEmail = email
                mapOf("emailAddress" to email)
            }
            "DELETE mobile/v3/paypal/unlink" -> {
                user.paypalEmail ?: throw M2Error(404, 40411, "PayPal account status unknown")
                user.paypalEmail = null
                emptyMap<String, Any>()
            }
            "GET mobile/v1/user/profile/wallet/details" -> mapOf(
                "cashBackPending" to user.payouts.filter { it["status"] == "PENDING" }.sumOf { it["amount"] as Double },
                "cashBackCredited" to user.payouts.filter { it["status"] == "SUCCESS" }.sumOf { it["amount"] as Double },
                "currency" to "USD", "paymentAccountStatus" to if (user.paypalEmail != null) "linked" else null
            )
            "POST mobile/v1/user/profile/payout/history" -> mapOf("payouts" to user.payouts)
            "GET mobile/v1/user/profile/shopping/history" -> mapOf(
                "rewardTransactions" to (user.transactions + receiptTransactions(user)).filter { query["transactionType"] == null || it["transactionType"] == query["transactionType"] }
            )
            "GET mobile/v1/rebate/offerModules" -> {
                val activations = users.values.firstOrNull { it.token == query["t"] }?.activations.orEmpty()
                mapOf(
                    "rebateOffers" to OFFERS.map { offer ->
                        offer + ("activationDetails" to activations[offer["offerId"]]?.let { mapOf("visible" to true, "activationDate" to it) })
                    },
                    "modules" to MODULES
                )
            }
            "POST mobile/v2/offers/activate" -> {
                val (known, unknown) = (body["offers"] as List<*>).map { it as String }.partition { id -> OFFERS.any { it["offerId"] == id } }
                val (again, fresh) = known.partition { it in user.activations }
                val now = System.currentTimeMillis()
                fresh.forEach { user.activations[it] = now }
                mapOf(
                    "offers" to fresh.map { mapOf("offerId" to it, "offerActivationDate" to now) },
                    "failure" to again.map { mapOf("offerId" to it, "errorCode" to "1001") } +
                        unknown.map { mapOf("offerId" to it, "errorCode" to "1000") }
                )
            }
            "POST mobile/v1/upc/query" -> mapOf("offers" to offers(body["offerIds"], user).map { offer ->
                val upcs = upcs(offer, query["upcType"])
                mapOf("offerId" to offer["offerId"], "upcType" to query["upcType"], "upcs" to upcs, "upcBased" to true, "upcCount" to upcs.size)
            })
            "POST mobile/v1/upc/match" -> mapOf("offers" to offers(body["offerIds"], user).filter { body["upc"] in upcs(it, body["upcType"] as String?) }
                .map { mapOf("offerId" to it["offerId"], "offerType" to "rebateOffer") })
            "GET mobile/v1/rebate/retailers" -> {
                val linked = users.values.firstOrNull { it.token == query["t"] }?.cards.orEmpty()
                mapOf(
                    "retailers" to RETAILERS,
                    "linkedRetailerList" to linked.map { (id, identifier) ->
                        mapOf("id" to id, "linkType" to "loyaltyCard", "loyaltyCard" to mapOf("identifier" to identifier, "identifierType" to "LoyaltyNumber"))
                    },
                    "zipCode" to query["zipcode"],
                    "nearByRetailerIdList" to nearby(query["latitude"]?.toDoubleOrNull(), query["longitude"]?.toDoubleOrNull(), query["zipcode"])
                )
            }
            else -> cards(method, path, user, body)
        }
    }

    /** The user's activated offers among [ids]. */
    private fun offers(ids: Any?, user: User) = OFFERS.filter { it["offerId"] in ids as List<*> && it["offerId"] in user.activations }

    /**
     * The retailers with a store within [NEARBY_KM] of the location sent, or else of the ZIP code sent
     * (the place of a store in that ZIP code); none for a ZIP code where no store is.
     */
    private fun nearby(latitude: Double?, longitude: Double?, zipCode: String?): List<String> {
        val (lat, lng) = if (latitude != null && longitude != null) latitude to longitude
            else STORES.firstOrNull { it.zipCode == zipCode }?.let { it.latitude to it.longitude } ?: return emptyList()
        return STORES.filter { distanceKm(lat, lng, it.latitude, it.longitude) <= NEARBY_KM }.map { it.retailerId }.distinct()
    }

    private fun distanceKm(lat1: Double, lng1: Double, lat2: Double, lng2: Double): Double {
        val dLat = Math.toRadians(lat2 - lat1)
        val dLng = Math.toRadians(lng2 - lng1)
        val a = Math.sin(dLat / 2).let { it * it } +
            Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2).let { it * it }
        return 2 * 6371.0 * Math.asin(Math.sqrt(a))
    }

    private fun cards(method: String, path: String, user: User, body: Map<String, Any?>): Any {
        val retailerId = path.removePrefix("mobile/v2/user/cards/")
        if (retailerId == path) throw M2Error(404, 40011, "No endpoint $method $path")
        if (RETAILERS.none { it["id"] == retailerId }) throw M2Error(404, 6005, "Retailer not found")
        return when (method) {
            "POST" -> {
                val identifier = body["proxyIdentifier"] as String
                user.cards[retailerId] = identifier
                mapOf("identifier" to identifier, "identifierType" to "LoyaltyNumber")
            }
            "DELETE" -> {
                user.cards.remove(retailerId) ?: throw M2Error(404, 6005, "Card not linked")
                emptyMap<String, Any>()
            }
            else -> throw M2Error(405, 40011, "Method $method not allowed")
        }
    }

    private fun account(user: User) = mapOf(
        "userId" to user.userId, "email" to user.email, "phoneNumber" to user.phoneNumber,
        "phoneNumberVerified" to user.phoneNumberVerified, "jwtToken" to "jwt.${user.userId}",
        "userToken" to mapOf("accessToken" to user.token, "tokenType" to "AccessToken", "expiresIn" to "never"),
        "zipCode" to user.zipCode, "paypalEmail" to user.paypalEmail
    )

    companion object {
        private const val DAY = 86_400_000L

        /** The barcodes of the offer's products of the type (UPC, UPC12, EAN, GTIN). */
        fun upcs(offer: Map<String, Any?>, type: String?): List<String> =
            ((offer["requirements"] as Map<*, *>)["products"] as List<*>).flatMap { (it as Map<*, *>)[type?.lowercase()] as List<*>? ?: emptyList() }.map { it as String }

        /** An offer whose products are the UPC-A barcodes [upcs] (UPC12; as EAN-13 with a leading 0). */
        private fun offer(id: String, cid: Int, brand: String, description: String, reward: String, items: Int, vararg upcs: String) = mapOf(
            "offerId" to id, "rebateOfferType" to "Coupon", "omsCid" to cid, "brandName" to brand,
            "description" to description, "rewardValue" to reward, "purchaseCondition" to "Buy $items",
            "images" to mapOf("image1" to "http://127.0.0.1/images/$id.png"),
            "schedule" to mapOf(
                "activeDate" to System.currentTimeMillis() - DAY, "shutOffDate" to System.currentTimeMillis() + 30 * DAY,
                "expiryDate" to System.currentTimeMillis() + 30 * DAY
            ),
            "requirements" to mapOf("condition" to mapOf("purchases" to listOf(
                mapOf("condition" to 1, "unit" to "Item", "value" to items.toString(), "type" to "Line")
            )), "products" to upcs.mapIndexed { i, upc -> mapOf("id" to "$id-product-${i + 1}", "upc12" to listOf(upc), "ean" to listOf("0$upc")) })
        )

        /** The offer catalogue and the modules (categories) that group it. */
        val OFFERS = listOf(
            offer("offer-1", 101, "Crunchy Oats", "Any Crunchy Oats cereal", "1.00", 1, "041000123450"),
            offer("offer-2", 102, "Sunny Juice", "Sunny Juice 52 oz", "0.75", 2, "078000543216"),
            offer("offer-3", 103, "Fresh Mint", "Fresh Mint toothpaste", "0.50", 1, "035000678904")
        )
        val MODULES = listOf(
            mapOf("moduleKey" to "breakfast", "moduleName" to "Breakfast", "moduleImage" to "",
                "offers" to listOf("offer-1", "offer-2").map { mapOf("offerId" to it, "offerType" to "rebateOffer") }),
            mapOf("moduleKey" to "health", "moduleName" to "Health", "moduleImage" to "",
                "offers" to listOf(mapOf("offerId" to "offer-3", "offerType" to "rebateOffer")))
        )
        /** Greenway Market takes a card, Corner Pharmacy receipts; Unlisted Stores, the unlisted store, receipts from any other store. */
        val RETAILERS = listOf("Greenway Market" to true, "Corner Pharmacy" to false, "Unlisted Stores" to false).mapIndexed { i, (name, card) ->
            mapOf(
                "id" to "retailer-${i + 1}", "appId" to "ci", "proxyType" to "LoyaltyNumber", "displayName" to name,
                "isCardStore" to card, "isReceiptStore" to !card, "geoLocationStoreName" to name,
                "mobileLogoImage" to "", "storeNameAlias" to name.lowercase().replace(' ', '-'), "bannerCode" to "B${i + 1}",
                "name" to name, "loyaltyType" to if (card) "Card" else null, "storeCommonName" to name,
                "storeLoyaltyUrl" to if (card) "http://127.0.0.1/loyalty" else null, "isUnlistedStore" to (name == "Unlisted Stores")
            )
        }

        /** A retailer's store and where it is. */
        class Store(val retailerId: String, val zipCode: String, val latitude: Double, val longitude: Double)

        /** Greenway Market has stores in New York (10001) and Los Angeles (90012), Corner Pharmacy in Los Angeles. */
        val STORES = listOf(
            Store("retailer-1", "10001", 40.7506, -73.9972),
            Store("retailer-1", "90012", 34.0614, -118.2385),
            Store("retailer-2", "90012", 34.0580, -118.2400)
        )
        const val NEARBY_KM = 25.0

        @JvmStatic
        fun main(args: Array<String>) {
            val server = M2Server(args[0].toInt(), args[1], args[2], args[3]).start()
            println("M2 replacement listening on 127.0.0.1:${server.port}")
        }
    }
}
