/*
 * Replacement for the card-linked offers server (setting `servers.card.linked.base.url`, path /cardlinked),
 * which cannot be had. Written from the LMCardLinked*Loader requests and JSON bindings: sign-in
 * (`/login/userlogin`, the app's account's email and password; it opens a session with a key), then
 * requests signed with `X-UserId`, `X-Timestamp` and `X-Hub-Signature: sha1=<HMAC-SHA1 of the body under
 * the session key>`: card-linked user (`/users`), offers by state (`/apps`, `/users/{id}/avlbapps`, `/apps`,
 * `/allapps`), user updates (PUT `/users/{id}`), adding an offer to the cards (POST `/users/{id}/apps`), cards (list, add with a YUB token,
 * delete), YUB token pairs (`/yubtokens`), terms version (`/tos`), transactions and the event log.
 * It keeps card-linked users (one an app account, from its first sign-in), sessions, cards, added offers and
 * transactions from the requests over a catalogue of offers that tests and the start add to; a new terms
 * version ([latestTosVersion], [majorTosUpdate]) is reported at sign-in; a purchase on a linked card (`purchase`) records a
 * transaction for each offer of that business on the card's user.
 */
package oldservers

import com.fasterxml.jackson.databind.ObjectMapper
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.util.UUID
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

class CardLinked(server: HttpServer, private val yub: Yub, private val appAccounts: AccountsServer) {
    class Offer(val id: String, val business: String, val title: String, val description: String = title,
                val endDate: String = "2030-12-31", val disclaimer: String = "One per customer.")

    class Account(val email: String) {
        val userId = UUID.randomUUID().toString().replace("-", "").take(12)
        var sessionKey: String? = null
        /** Created as a card-linked user (POST /users). */
        var cloUser = false
        var mobile: String? = null
        /** The email the last user update (PUT /users/{id}) gave. */
        var updatedEmail: String? = null
        var tosVersion: String? = null
        val cards = LinkedHashMap<String, Map<String, String>>()
        /** Added offers: offer id to enrollment id. */
        val added = LinkedHashMap<String, String>()
        val transactions = mutableListOf<Map<String, Any?>>()
    }

    private class Failure(val status: Int, val code: Int, message: String) : Exception(message)

    val offers = mutableListOf<Offer>()
    val accounts = mutableListOf<Account>()
    val events = mutableListOf<Map<*, *>>()
    var latestTosVersion = "1.0"
    /** The latest terms version is a major update, which a user must accept before adding offers. */
    var majorTosUpdate = false
    private val json = ObjectMapper()

    init {
        server.createContext("/cardlinked") { handle(it) }
    }

    fun offer(business: String, title: String) = Offer("${offers.size + 1}", business, title).also { offers += it }

    /** A purchase at [business] with the linked card ending in [last4]: each offer of the business on the card's user is redeemed. */
    fun purchase(last4: String, business: String, amount: String) {
        val account = accounts.first { a -> a.cards.values.any { it["last4"] == last4 } }
        for (offer in offers.filter { it.business == business && it.id in account.added }) {
            account.transactions += doc(offer, 2) + mapOf("redemption_date_utc" to System.currentTimeMillis(),
                "transaction_id" to "T${account.transactions.size + 1}", "amount" to amount)
        }
    }

    private fun handle(exchange: HttpExchange) {
        val (status, body) = try {
            val raw = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
            val path = exchange.requestURI.path.removePrefix("/cardlinked").trim('/').split("/")
            val request = if (raw.isBlank()) emptyMap<String, Any?>() else json.readValue(raw, Map::class.java)
            if (path[0] == "login") 200 to login(path, request)
            else route(exchange.requestMethod, path, request, signedBy(exchange, raw))
        } catch (e: Failure) {
            e.status to mapOf("msg" to e.message, "message" to e.message, "msg_code" to e.code, "status" to e.status)
        }
        val bytes = json.writeValueAsBytes(body)
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private fun login(path: List<String>, request: Map<*, *>): Any {
        if (path.getOrNull(1) != "userlogin") throw Failure(404, 404, "Not found")
        val email = (request["email"] as? String).orEmpty()
        val appAccount = appAccounts.accounts[email.lowercase()] ?: throw Failure(401, 157, "User not found")
        if (appAccount.password != request["passwd"]) throw Failure(401, 156, "Incorrect password")
        val account = accounts.firstOrNull { it.email.equals(email, true) } ?: Account(appAccount.email).also { accounts += it }
        account.sessionKey = UUID.randomUUID().toString()
        return mapOf("msg_code" to 155, "status" to "OK", "message" to "Logged in", "userId" to account.userId,
            "sessionKey" to account.sessionKey, "timestamp" to System.currentTimeMillis().toString(),
            "cloeUser" to account.cloUser, "numCards" to account.cards.size, "phoneNumber" to account.mobile,
            "user_tos_ver" to (account.tosVersion ?: latestTosVersion), "latest_tos_ver" to latestTosVersion,
            "isMajorTOSVersion" to if (majorTosUpdate && account.tosVersion != latestTosVersion) "1" else "0")
    }

    /** The account whose session key signed the body, or null for an unsigned request. */
    private fun signedBy(exchange: HttpExchange, body: String): Account? {
        val userId = exchange.requestHeaders.getFirst("X-UserId") ?: return null
        val account = accounts.firstOrNull { it.userId == userId && it.sessionKey != null }
            ?: throw Failure(401, 401, "No session")
        val mac = Mac.getInstance("HmacSHA1").apply { init(SecretKeySpec(account.sessionKey!!.toByteArray(), "HmacSHA1")) }
        val signature = "sha1=" + mac.doFinal(body.toByteArray()).joinToString("") { "%02x".format(it) }
        if (exchange.requestHeaders.getFirst("X-Hub-Signature") != signature) throw Failure(401, 401, "Invalid signature")
        return account
    }

    private fun route(method: String, path: List<String>, request: Map<*, *>, user: Account?): Pair<Int, Any?> {
        if (path == listOf("apps") && method == "GET") return 200 to offers.map { doc(it, 0) }
        user ?: throw Failure(401, 401, "Not signed")
        if (path.getOrNull(0) == "eventlog") return 200 to mapOf("msg" to "OK").also { events += request }
        if (path.getOrNull(0) != "users") throw Failure(404, 404, "Not found")
        if (path.size == 1 && method == "POST") {
            user.cloUser = true
            user.mobile = request["mobile"] as? String
            return 201 to mapOf("status" to 201, "msg" to "Created")
        }
        if (path[1] != user.userId) throw Failure(403, 104, "Another user")
        return when ("$method ${path.drop(2).firstOrNull().orEmpty()}") {
            "PUT " -> 200 to mapOf("msg" to "Updated").also { user.mobile = request["mobile"] as? String; user.updatedEmail = request["email"] as? String }
            "GET apps" -> 200 to offers.filter { it.id in user.added }.map { doc(it, 1) }
            "GET avlbapps" -> 200 to offers.filter { it.id !in user.added }.map { doc(it, 0) }
            "GET allapps" -> 200 to offers.map { doc(it, if (it.id in user.added) 1 else 0) }
            "POST apps" -> {
                val offer = offers.firstOrNull { it.id == request["app_id"] } ?: throw Failure(400, 109, "Invalid offer")
                when {
                    user.cards.isEmpty() -> throw Failure(400, 108, "No card")
                    offer.id in user.added -> throw Failure(400, 102, "Offer already on card")
                }
                200 to mapOf("enrollment_id" to "E${offer.id}-${user.userId}".also { user.added[offer.id] = it })
            }
            "GET cards" -> 200 to user.cards.values.toList()
            "POST cards" -> {
                val card = yub.cards[request["token_yub"]]?.takeIf { it.owner == user.userId }
                    ?: throw Failure(400, 115, "Invalid YUB token")
                if (request["is_terms_accepted"] != "1") throw Failure(400, 149, "Terms not accepted")
                val id = "C${user.cards.size + 1}"
                user.cards[id] = mapOf("card_id" to id, "last4" to card.last4, "brand" to card.type, "brand_string" to card.type)
                user.tosVersion = latestTosVersion
                201 to mapOf("status" to 201, "card_id" to id, "brand" to card.type, "brand_string" to card.type)
            }
            "DELETE cards" -> {
                user.cards.remove(path.getOrNull(3)) ?: throw Failure(404, 404, "No such card")
                200 to mapOf("msg" to "Deleted")
            }
            "GET yubtokens" -> yub.issue(user.userId).let { (message, signature) ->
                200 to mapOf("yub_message" to message, "yub_signature" to signature)
            }
            "POST tos" -> 200 to mapOf("msg" to "OK").also { user.tosVersion = latestTosVersion }
            "GET transactions" -> 200 to user.transactions
            else -> throw Failure(404, 404, "Not found")
        }
    }

    internal fun doc(offer: Offer, state: Int) = mapOf("id" to offer.id, "business_name" to offer.business,
        "ci_title" to offer.title, "ci_description" to offer.description, "end_date" to offer.endDate,
        "disclaimer" to offer.disclaimer, "offer_status_to_user" to state)
}
