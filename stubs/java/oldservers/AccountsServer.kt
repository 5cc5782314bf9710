/*
 * Replacement of the older app's account operations on the clip/couponweb SOAP engines (settings:
 * servers.clip.base.url, servers.couponweb.base.url), which cannot be had: LogUserIn and
 * RegisterUserWithOptins (registrationengine.asmx) and SendForgotPassword (DigitalSolutionsService.asmx),
 * as LMAccountLoginLoader, LMAccountRegistrationLoader and LMAccountResetPasswordLoader send and read them.
 * It keeps the accounts (address, password, user id: the user id the savings cards are kept under) and the
 * reset mails sent. [operations] holds each operation's handler by engine and name; [join] adds them to
 * the engine (SoapEngine.kt) that serves them.
 */
package oldservers

import org.w3c.dom.Element
import java.util.Base64
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

class AccountsServer(
    private val pid: String = PID,
    private val shortKey: String = "short-key",
    private val longKey: String = "long-key",
    private val clipToken: String = "clip-partner-token",
    private val couponWebToken: String = "couponweb-partner-token",
) {
    class Account(val email: String, var password: String, val userId: Int)

    val accounts = ConcurrentHashMap<String, Account>()
    /** The addresses a reset-password mail went to. */
    val resetMailsSent = CopyOnWriteArrayList<String>()

    /** Handlers by engine, then by operation: the parameters' element in, the result document out (null: a fault). */
    val operations: Map<String, Map<String, (Element) -> String?>> = mapOf(
        "registrationengine.asmx" to mapOf("LogUserIn" to ::logIn, "RegisterUserWithOptins" to ::register),
        "DigitalSolutionsService.asmx" to mapOf("SendForgotPassword" to ::sendForgotPassword),
    )

    fun logIn(request: Element): String? {
        if (!request.partner(clipToken)) return null
        val account = accounts[request.decoded("sEmail").lowercase()]
        // UserID 0 is the loaders' failed log in
        val userId = if (account != null && account.password == request.decoded("sPass")) account.userId else 0
        return "<UserLoginEntity><Status>OK</Status><Message>${if (userId == 0) "Login failed." else ""}</Message>" +
            "<UserID>$userId</UserID></UserLoginEntity>"
    }

    fun register(request: Element): String? {
        if (!request.partner(clipToken)) return null
        val email = request.decoded("sEmail")
        val password = request.decoded("sPasswd")
        // the refusal codes LMAccountRegistrationLoader maps: 1 address used, 5 invalid address, 6 password length
        val refusal = when {
            !Regex("^[^@ ]+@[^@ ]+[.][^@ ]+$").matches(email) -> 5
            password.length < 8 -> 6
            accounts.putIfAbsent(email.lowercase(), Account(email, password, accounts.size + 1001)) != null -> 1
            else -> 0
        }
        return if (refusal != 0) "<RegStatus><Status>FAIL</Status><Message>$refusal</Message></RegStatus>"
        else "<RegStatus><Status>OK</Status><Message></Message><ReturnValue>${accounts[email.lowercase()]!!.userId}</ReturnValue></RegStatus>"
    }

    fun sendForgotPassword(request: Element): String? {
        if (!request.partner(couponWebToken)) return null
        val email = request.decoded("sEmail")
        val known = accounts.containsKey(email.lowercase())
        if (known) resetMailsSent += email
        return "<WebServiceEntityBase><Status>OK</Status><Message>" +
            (if (known) "A reset password email has been sent." else "The email address is not registered.") +
            "</Message></WebServiceEntityBase>"
    }

    fun join(engine: SoapEngine) = operations[engine.engine]?.forEach { (name, handle) ->
        engine.operations[name] = SoapEngine.Operation(encoded = false, handle = handle)
    }

    private fun Element.elements() = (0 until childNodes.length).map { childNodes.item(it) }.filterIsInstance<Element>()

    private fun Element.text(name: String) = elements().firstOrNull { it.localName == name }?.textContent?.trim().orEmpty()

    private fun Element.partner(token: String) = text("sPartnerToken") == token && text("nPID") == pid

    /** A value LMCouponsIncClipEncoder encoded: Base64 of the text XORed with the short key then the long key. */
    private fun Element.decoded(name: String): String {
        val key = (shortKey + longKey).toByteArray()
        val data = Base64.getDecoder().decode(text(name))
        return String(ByteArray(data.size) { (data[it].toInt() xor key[it % key.size].toInt()).toByte() })
    }
}
