/*
 * Replacement base of the older app's clip/couponweb SOAP engines (settings: servers.clip.base.url,
 * servers.couponweb.base.url), which cannot be had: an engine (one file per .asmx) serves
 * POST {base}{engine}?op={operation} under both bases, reads the SOAP 1.2 envelope LMCIXMLLoader writes
 * (the operation's element and its parameters) and dispatches on the operation to a handler, which any
 * file may add to [operations]. The handler's result document goes back as LMCIXMLLoader reads it:
 * soap:Envelope/soap:Body/{op}Response/{op}Result, its text encoded (LMCouponsIncClipEncoder: XOR with the
 * short key then the long key, Base64) when the loader decodes it.
 */
package oldservers

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import org.w3c.dom.Element
import java.util.Base64
import javax.xml.parsers.DocumentBuilderFactory

open class SoapEngine(val engine: String, protected val catalogue: OfferCatalogue) {
    /** A handler answers the operation's parameters with a result document, or null for a SOAP fault. */
    class Operation(val encoded: Boolean, val handle: (Element) -> String?)

    val operations = HashMap<String, Operation>()
    protected val keys get() = catalogue.keys

    fun install(server: HttpServer) {
        for (base in listOf("/clip/", "/couponweb/")) server.createContext(base + engine) { serve(it) }
    }

    private fun serve(exchange: HttpExchange) = exchange.use {
        val name = CprOffers.query(exchange.requestURI.rawQuery)["op"]
        val operation = operations[name]
        val request = runCatching {
            DocumentBuilderFactory.newInstance().apply { isNamespaceAware = true }.newDocumentBuilder()
                .parse(exchange.requestBody).documentElement.child("Body")?.firstElement()
        }.getOrNull()
        val result = if (operation == null || request == null || request.localName != name) null else operation.handle(request)
        val bytes = (if (result == null) fault() else envelope(name!!, if (operation!!.encoded) encode(result) else result)).toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/soap+xml; charset=utf-8")
        exchange.sendResponseHeaders(if (result == null) 500 else 200, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }

    private fun envelope(operation: String, result: String) = "<?xml version=\"1.0\" encoding=\"utf-8\"?>" +
        "<soap:Envelope xmlns:soap=\"http://www.w3.org/2003/05/soap-envelope\"><soap:Body>" +
        "<${operation}Response xmlns=\"http:/www.offers.example/OfferServices/\"><${operation}Result>${escape(result)}</${operation}Result>" +
        "</${operation}Response></soap:Body></soap:Envelope>"

    private fun fault() = "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://www.w3.org/2003/05/soap-envelope\">" +
        "<soap:Body><soap:Fault><soap:Reason><soap:Text>Bad request</soap:Text></soap:Reason></soap:Fault></soap:Body></soap:Envelope>"

    fun encode(text: String): String {
        val key = (keys.shortKey + keys.longKey).toByteArray()
        val data = text.toByteArray()
        return Base64.getEncoder().encodeToString(ByteArray(data.size) { (data[it].toInt() xor key[it % key.size].toInt()).toByte() })
    }

    /** The partner token and pid the loaders send with every operation. */
    protected fun Element.partner(token: String) = text("sPartnerToken") == token && text("nPID") == keys.pid

    companion object {
        fun escape(text: String) = text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")

        fun Element.children(name: String? = null): List<Element> = (0 until childNodes.length).map { childNodes.item(it) }
            .filterIsInstance<Element>().filter { name == null || it.localName == name }

        fun Element.child(name: String) = children(name).firstOrNull()
        fun Element.firstElement() = children().firstOrNull()
        fun Element.text(name: String) = child(name)?.textContent?.trim()

        /** A result document of CLIP's form: a Status block (OK) and the given items. */
        fun ok(items: String = "") = "<Result><Status>OK</Status><Message></Message>$items</Result>"
        fun fail(message: String) = "<Result><Status>FAIL</Status><Message>${escape(message)}</Message></Result>"
    }
}
