/*
 * Stand-in for a network printer (a device, which this machine has none of): an AirPrint-style
 * IPP printer on 127.0.0.1. It answers mDNS browses for `_ipp._tcp.local.` (the group and port
 * of the system properties mdns.group and mdns.port, 224.0.0.251:5353 by default, on the
 * interfaces that take multicast, or on the loopback interface where there is no other) with its
 * PTR, SRV, TXT and A records, and serves IPP/1.1 over HTTP at `/ipp/print`: Get-Printer-Attributes
 * (US Letter with margins, image/urf in sRGB, no security), Print-Job (the job is kept with its
 * attributes and document and is printed at once) and Get-Job-Attributes.
 */
package printer

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import org.xbill.DNS.ARecord
import org.xbill.DNS.DClass
import org.xbill.DNS.Flags
import org.xbill.DNS.Message
import org.xbill.DNS.Name
import org.xbill.DNS.PTRRecord
import org.xbill.DNS.SRVRecord
import org.xbill.DNS.Section
import org.xbill.DNS.TXTRecord
import org.xbill.DNS.Type
import java.io.ByteArrayOutputStream
import java.io.DataInputStream
import java.io.DataOutputStream
import java.io.IOException
import java.net.DatagramPacket
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.MulticastSocket
import java.net.NetworkInterface
import java.nio.ByteBuffer
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.concurrent.thread

/**
 * start() must run before the printer can be reached: it opens the HTTP endpoint, then the
 * multicast socket, whose daemon thread answers browses until stop() closes it. Print-Job requests
 * append to jobs. A job's id is the list size plus one, and its URI is built from the HTTP port,
 * so Get-Job-Attributes finds it by the string Print-Job returned.
 */
class NetworkPrinter(val name: String = "Office Printer", port: Int = 0) {
    /** A job the printer got: its operation and job attributes (name to values) and document. */
    class Job(val id: Int, val attributes: Map<String, List<ByteArray>>, val document: ByteArray) {
        fun text(name: String) = attributes[name]?.firstOrNull()?.let { String(it) }
        val format get() = text("document-format")

        /** The pages of a URF (UNIRAST) document, as its header counts them. */
        val pages get() = if (document.size >= 12 && String(document, 0, 7) == "UNIRAST") ByteBuffer.wrap(document, 8, 4).int else 0
    }

    val jobs = CopyOnWriteArrayList<Job>()
    private val http = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
    private val uri get() = "ipp://127.0.0.1:${http.address.port}/ipp/print"
    private val group = InetAddress.getByName(System.getProperty("mdns.group", "224.0.0.251"))
    private val mdnsPort = Integer.getInteger("mdns.port", 5353)
    private val service = Name.fromString("_ipp._tcp.local.")
    private val instance = Name(name.replace(" ", ""), service)
    private val host = Name.fromString("printer.local.")
    private var socket: MulticastSocket? = null

    fun start() = apply {
        http.createContext("/ipp/print") { exchange ->
            try { handle(exchange) } finally { exchange.close() }
        }
        http.start()
        val socket = MulticastSocket(null).apply {
            reuseAddress = true
            bind(InetSocketAddress(mdnsPort))
        }
        val interfaces = NetworkInterface.getNetworkInterfaces().toList().filter { it.isUp && !it.isLoopback && it.supportsMulticast() }
            .ifEmpty { NetworkInterface.getNetworkInterfaces().toList().filter { it.isUp && it.isLoopback } }
        interfaces.forEach { socket.joinGroup(InetSocketAddress(group, 0), it) }
        socket.networkInterface = interfaces.first()
        this.socket = socket
        // Unlike a responder following the mDNS standard, this one neither probes for its names
        // nor announces its records at start, so it is found only by answering queries.
        thread(isDaemon = true, name = "printer mDNS") { answerBrowses(socket) }
    }

    fun stop() {
        // No goodbye (TTL 0) records are sent here, though the mDNS standard asks a leaving
        // responder to send them.
        socket?.close()
        http.stop(0)
    }

    /** Answers each query for the IPP service type with the printer's records, multicast. */
    private fun answerBrowses(socket: MulticastSocket) {
        val buffer = ByteArray(9000)
        while (!socket.isClosed) {
            val packet = DatagramPacket(buffer, buffer.size)
            try {
                socket.receive(packet)
            } catch (e: IOException) {
                return
            }
            val query = try { Message(buffer.copyOf(packet.length)) } catch (e: IOException) { continue }
            // Only PTR or ANY questions for the IPP type get an answer, and always by multicast,
            // whereas an mDNS standard responder also answers SRV, TXT or A questions alone and
            // can answer by unicast.
            if (query.header.getFlag(Flags.QR.toInt()) ||
                query.getSectionArray(Section.QUESTION).none { it.name == service && (it.type == Type.PTR || it.type == Type.ANY) }) continue
            val answer = Message(0).apply {
                header.setFlag(Flags.QR.toInt())
                header.setFlag(Flags.AA.toInt())
                addRecord(PTRRecord(service, DClass.IN, 120, instance), Section.ANSWER)
                addRecord(SRVRecord(instance, DClass.IN, 120, 0, 0, http.address.port, host), Section.ADDITIONAL)
                addRecord(TXTRecord(instance, DClass.IN, 120, listOf("txtvers=1", "rp=ipp/print", "ty=$name", "note=$name",
                    "pdl=image/urf,application/octet-stream", "URF=SRGB24,W8,RS300", "UUID=6a2f4c1e-0b7d-4e39-9c55-1f3e0d7a9b21")), Section.ADDITIONAL)
                addRecord(ARecord(host, DClass.IN, 120, InetAddress.getByName("127.0.0.1")), Section.ADDITIONAL)
            }
            val wire = answer.toWire()
            try {
                socket.send(DatagramPacket(wire, wire.size, group, mdnsPort))
            } catch (e: IOException) {
                return
            }
        }
    }

    private fun handle(exchange: HttpExchange) {
        val input = DataInputStream(exchange.requestBody)
        // The request's IPP version is read and ignored, whereas a printer following the IPP
        // standard answers an unsupported version with an error status.
        input.readShort()
        val operation = input.readShort().toInt()
        val requestId = input.readInt()
        val attributes = readAttributes(input)
        val response = when (operation) {
            GET_PRINTER_ATTRIBUTES -> Response(requestId).apply { printerAttributes() }
            PRINT_JOB -> {
                val job = Job(jobs.size + 1, attributes, input.readBytes())
                jobs += job
                Response(requestId).apply { jobAttributes(job, PENDING) }
            }
            GET_JOB_ATTRIBUTES -> {
                // Only job-uri is matched, though IPP also lets a client name the job by
                // printer-uri and job-id, which gets not found here.
                val job = jobs.firstOrNull { "$uri/${it.id}" == attributes["job-uri"]?.firstOrNull()?.let { uri -> String(uri) } }
                if (job == null) Response(requestId, NOT_FOUND) else Response(requestId).apply { jobAttributes(job, COMPLETED) }
            }
            else -> Response(requestId, OPERATION_NOT_SUPPORTED)
        }.bytes()
        exchange.responseHeaders.add("Content-Type", "application/ipp")
        exchange.sendResponseHeaders(200, response.size.toLong())
        exchange.responseBody.write(response)
    }

    /** The attributes of all groups up to the end tag, by name (a collection's members come as values of their own). */
    private fun readAttributes(input: DataInputStream): Map<String, List<ByteArray>> {
        val attributes = LinkedHashMap<String, MutableList<ByteArray>>()
        var last: MutableList<ByteArray>? = null
        while (true) {
            val tag = input.readUnsignedByte()
            if (tag == END_OF_ATTRIBUTES) return attributes
            if (tag < 0x10) continue
            val name = String(ByteArray(input.readUnsignedShort()).also { input.readFully(it) })
            val value = ByteArray(input.readUnsignedShort()).also { input.readFully(it) }
            if (name.isNotEmpty()) last = attributes.getOrPut(name) { mutableListOf() }
            last?.add(value)
        }
    }

    private fun Response.printerAttributes() {
        group(PRINTER_ATTRIBUTES)
        text(URI, "printer-uri-supported", uri)
        text(KEYWORD, "uri-security-supported", "none")
        text(KEYWORD, "uri-authentication-supported", "none")
        text(NAME, "printer-name", name)
        integer(ENUM, "printer-state", IDLE)
        boolean("printer-is-accepting-jobs", true)
        text(KEYWORD, "ipp-versions-supported", "1.1", "2.0")
        text(MIME_MEDIA_TYPE, "document-format-supported", "image/urf", "application/octet-stream")
        text(KEYWORD, "job-creation-attributes-supported", "copies", "media-col", "orientation-requested", "print-quality")
        text(KEYWORD, "media-col-supported", "media-size", "media-top-margin", "media-bottom-margin", "media-left-margin", "media-right-margin")
        text(KEYWORD, "media-supported", "na_letter_8.5x11in")
        collection("media-col-default") {
            member("media-size")
            collection("") {
                member("x-dimension"); integer(INTEGER, "", 21590)
                member("y-dimension"); integer(INTEGER, "", 27940)
            }
            for (margin in listOf("media-top-margin", "media-bottom-margin", "media-left-margin", "media-right-margin")) {
                member(margin); integer(INTEGER, "", 635)
            }
        }
        range("copies-supported", 1, 99)
        integer(INTEGER, "copies-default", 1)
        integer(ENUM, "orientation-requested-supported", 3, 4)
        integer(ENUM, "print-quality-supported", 3, 4, 5)
    }

    private fun Response.jobAttributes(job: Job, state: Int) {
        group(JOB_ATTRIBUTES)
        integer(INTEGER, "job-id", job.id)
        text(URI, "job-uri", "$uri/${job.id}")
        integer(ENUM, "job-state", state)
    }

    /** An IPP response being encoded: header, then the operation attributes. */
    private class Response(requestId: Int, status: Int = 0) {
        private val bytes = ByteArrayOutputStream()
        private val out = DataOutputStream(bytes)

        init {
            out.writeShort(0x0101)
            out.writeShort(status)
            out.writeInt(requestId)
            group(OPERATION_ATTRIBUTES)
            text(CHARSET, "attributes-charset", "utf-8")
            text(NATURAL_LANGUAGE, "attributes-natural-language", "en")
        }

        fun group(tag: Int) = out.writeByte(tag)

        fun value(tag: Int, name: String, value: ByteArray) {
            out.writeByte(tag)
            out.writeShort(name.length)
            out.writeBytes(name)
            out.writeShort(value.size)
            out.write(value)
        }

        fun text(tag: Int, name: String, vararg values: String) =
            values.forEachIndexed { i, v -> value(tag, if (i == 0) name else "", v.toByteArray()) }

        fun integer(tag: Int, name: String, vararg values: Int) =
            values.forEachIndexed { i, v -> value(tag, if (i == 0) name else "", ByteBuffer.allocate(4).putInt(v).array()) }

        fun boolean(name: String, value: Boolean) = value(BOOLEAN, name, byteArrayOf(if (value) 1 else 0))

        fun range(name: String, low: Int, high: Int) = value(RANGE, name, ByteBuffer.allocate(8).putInt(low).putInt(high).array())

        fun collection(name: String, members: Response.() -> Unit) {
            value(BEGIN_COLLECTION, name, ByteArray(0))
            members()
            value(END_COLLECTION, "", ByteArray(0))
        }

        fun member(name: String) = value(MEMBER_NAME, "", name.toByteArray())

        fun bytes(): ByteArray {
            out.writeByte(END_OF_ATTRIBUTES)
            return bytes.toByteArray()
        }
    }

    private companion object {
        const val PRINT_JOB = 0x02
        const val GET_JOB_ATTRIBUTES = 0x09
        const val GET_PRINTER_ATTRIBUTES = 0x0B
        const val NOT_FOUND = 0x0406
        const val OPERATION_NOT_SUPPORTED = 0x0501
        const val OPERATION_ATTRIBUTES = 0x01
        const val JOB_ATTRIBUTES = 0x02
        const val END_OF_ATTRIBUTES = 0x03
        const val PRINTER_ATTRIBUTES = 0x04
        const val INTEGER = 0x21
        const val BOOLEAN = 0x22
        const val ENUM = 0x23
        const val RANGE = 0x33
        const val BEGIN_COLLECTION = 0x34
        const val END_COLLECTION = 0x37
        const val NAME = 0x42
        const val KEYWORD = 0x44
        const val URI = 0x45
        const val CHARSET = 0x47
        const val NATURAL_LANGUAGE = 0x48
        const val MIME_MEDIA_TYPE = 0x49
        const val MEMBER_NAME = 0x4A
        const val IDLE = 3
        const val PENDING = 3
        const val COMPLETED = 9
    }
}
