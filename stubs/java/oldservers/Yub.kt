/*
 * Replacement for YUB, the card tokeniser (setting `servers.yub.base.url`, path /yub), which cannot be had.
 * Written from LMCardLinkedYUBRegisterCardLoader: a form POST `yub_params={yub_message, yub_signature,
 * params:{credit_card_number}}` answered with `{response_code, token, cc_type, cc_last4}`. The message and
 * signature pair must be one the card-linked server handed out (`issue`); the number must pass the Luhn
 * check and belong to no other user. It keeps each card number by the token it gives for it.
 */
package oldservers

import com.fasterxml.jackson.databind.ObjectMapper
import com.sun.net.httpserver.HttpServer
import java.net.URLDecoder
import java.util.UUID

class Yub(server: HttpServer) {
    class Card(val number: String, val owner: String) {
        val last4 = number.takeLast(4)
        val type = when {
            number.startsWith("4") -> "Visa"
            number.startsWith("34") || number.startsWith("37") -> "American Express"
            number.startsWith("5") -> "MasterCard"
            number.startsWith("6") -> "Discover"
            else -> "Unknown"
        }
    }

    /** Cards by token. */
    val cards = LinkedHashMap<String, Card>()
    /** The message/signature pairs handed out, with the user each is for. */
    private val issued = LinkedHashMap<Pair<String, String>, String>()
    private val json = ObjectMapper()

    init {
        server.createContext("/yub") { exchange ->
            val form = exchange.requestBody.readBytes().toString(Charsets.UTF_8).split("&")
                .associate { it.substringBefore("=") to URLDecoder.decode(it.substringAfter("=", ""), "UTF-8") }
            val params = form["yub_params"]?.let { json.readTree(it) }
            val number = params?.path("params")?.path("credit_card_number")?.asText().orEmpty().filter(Char::isDigit)
            val user = params?.let { issued[it.path("yub_message").asText() to it.path("yub_signature").asText()] }
            val body = when {
                params == null -> mapOf("response_code" to "missing_yub_params")
                user == null -> mapOf("response_code" to "invalid_signature")
                !luhn(number) -> mapOf("response_code" to "invalid_credit_card_number")
                cards.values.any { it.number == number && it.owner != user } ->
                    mapOf("response_code" to "credit_card_linked_to_other_email")
                else -> {
                    val token = cards.entries.firstOrNull { it.value.number == number }?.key ?: UUID.randomUUID().toString()
                    val card = Card(number, user).also { cards[token] = it }
                    mapOf("response_code" to "success", "token" to token, "cc_type" to card.type, "cc_last4" to card.last4)
                }
            }
            val bytes = json.writeValueAsBytes(body)
            exchange.responseHeaders.add("Content-Type", "application/json")
            exchange.sendResponseHeaders(200, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
    }

    /** A message/signature pair for [userId]'s next card, as the card-linked server asks for one. */
    fun issue(userId: String): Pair<String, String> =
        ("$userId:${System.currentTimeMillis()}" to UUID.randomUUID().toString().replace("-", "")).also { issued[it] = userId }

    private fun luhn(number: String) = number.length in 13..19 && number.reversed().mapIndexed { i, c ->
        val d = (c - '0') * (if (i % 2 == 1) 2 else 1)
        if (d > 9) d - 9 else d
    }.sum() % 10 == 0
}
