/*
 * Encodes IPP requests in memory and posts them to one printer over HTTP. Each public request
 * method builds an inner Request, whose constructor writes the header and operation attributes;
 * attributes are added with write, and send appends the end tag, streams the buffer and any
 * document, and decodes the reply into an IppResponse. httpUrl maps the printer's URI to an http
 * or https URL.
 */
package com.obletix.mobile.manager.print.ipp;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.Collections;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A small IPP/1.1 client for one printer: each request is encoded, POSTed over HTTP
 * (application/ipp) to the printer's URI, ipp:// being http:// on port 631 by default, and the
 * answer decoded into an IppResponse.
 */
public class IppPrinter {

    private static final int DEFAULT_PORT = 631;

    /**
     * Shared by every IppPrinter and incremented atomically, so requests from different threads or
     * printers get distinct ids, starting at 1.
     */
    private static final AtomicInteger sRequestId = new AtomicInteger(1);

    private final URI mUri;

    public IppPrinter(final URI uri) {
        mUri = uri;
    }

    public URI getUri() {
        return mUri;
    }

    /** Get-Printer-Attributes for one requested attribute (or group such as "all"). */
    public IppResponse requestPrinterAttributes(final String requestedAttribute, final String userName)
            throws IOException {
        return requestPrinterAttributes(Collections.singleton(requestedAttribute), userName);
    }

    public IppResponse requestPrinterAttributes(final Set<String> requestedAttributes, final String userName)
            throws IOException {
        // The keywords go as UTF-8 bytes into one Vector, so the attribute carries several values;
        // two names are written as one named value plus one nameless additional value.
        final Vector<Object> keywords = new Vector<Object>();
        for (final String keyword : requestedAttributes) {
            keywords.add(keyword.getBytes(IppTags.UTF8));
        }
        final Request request = new Request(IppTags.GET_PRINTER_ATTRIBUTES, userName);
        request.write(new IppAttribute(IppTags.KEYWORD, "requested-attributes", keywords));
        return request.send(null);
    }

    /** Print-Job: the document with the given job attributes. */
    public IppResponse requestPrintJob(final String userName, final IppDocument document,
                                       final IppAttributeGroupSet jobAttributes) throws IOException {
        final Request request = new Request(IppTags.PRINT_JOB, userName);
        request.write(new IppAttribute(IppTags.NAME, "job-name", document.getName()));
        request.write(new IppAttribute(IppTags.MIME_MEDIA_TYPE, "document-format", document.getFormat()));
        if (jobAttributes != null && !jobAttributes.isEmpty()) {
            // Job attributes open their own group after the operation attributes; with none given,
            // no empty job group is written.
            request.out.writeByte(IppTags.JOB_ATTRIBUTES);
            for (final IppAttribute attribute : jobAttributes.values()) {
                request.write(attribute);
            }
        }
        try {
            // The document stream is closed whether or not sending succeeds, so this call owns it
            // and the same IppDocument cannot be sent again.
            return request.send(document.getData());
        } finally {
            document.getData().close();
        }
    }

    /** Get-Job-Attributes for the job of that job-uri. */
    public IppResponse requestJobAttributes(final String jobUri) throws IOException {
        // The job-uri takes the place of printer-uri, and no requesting-user-name is sent.
        final Request request = new Request(IppTags.GET_JOB_ATTRIBUTES, null, jobUri);
        return request.send(null);
    }

    private URL httpUrl() throws IOException {
        // A URI without a port gets 631, and ipps or https become https, anything else http; an
        // ipps URI with host h, path /p and no port posts to https on h, port 631, path /p.
        final int port = mUri.getPort() == -1 ? DEFAULT_PORT : mUri.getPort();
        final String scheme = "ipps".equals(mUri.getScheme()) || "https".equals(mUri.getScheme()) ? "https" : "http";
        return new URL(scheme, mUri.getHost(), port, mUri.getRawPath() == null ? "/" : mUri.getRawPath());
    }

    /** One request being encoded: header and operation attributes first. */
    private final class Request {
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        final DataOutputStream out = new DataOutputStream(bytes);

        Request(final short operation, final String userName) throws IOException {
            this(operation, userName, null);
        }

        Request(final short operation, final String userName, final String jobUri) throws IOException {
            // Version 1.1 as major and minor bytes, then the operation id and the request id, as
            // the IPP request header lays them out.
            out.writeShort(0x0101);
            out.writeShort(operation);
            out.writeInt(sRequestId.getAndIncrement());
            out.writeByte(IppTags.OPERATION_ATTRIBUTES);
            write(new IppAttribute(IppTags.CHARSET, "attributes-charset", "utf-8"));
            write(new IppAttribute(IppTags.NATURAL_LANGUAGE, "attributes-natural-language", "en"));
            if (jobUri != null) {
                write(new IppAttribute(IppTags.URI, "job-uri", jobUri));
            } else {
                write(new IppAttribute(IppTags.URI, "printer-uri", mUri.toString()));
            }
            if (userName != null) {
                write(new IppAttribute(IppTags.NAME, "requesting-user-name", userName));
            }
        }

        void write(final IppAttribute attribute) throws IOException {
            writeAttribute(attribute.getTag(), attribute.getName(), attribute.getValue());
        }

        private void writeAttribute(final byte tag, final String name, final Vector values) throws IOException {
            boolean first = true;
            // Only the first value carries the name; each later value gets a zero-length name,
            // which a reader treats as an additional value of the same attribute.
            for (final Object value : values) {
                out.writeByte(tag);
                writeBytes(first ? name.getBytes(IppTags.UTF8) : new byte[0]);
                first = false;
                if (tag == IppTags.COLLECTION) {
                    // A collection begins with an empty value; each member follows as a
                    // member-name entry whose value is the member's name, then the member's own
                    // entries written recursively; an end-collection tag with an empty name and
                    // value closes it.
                    out.writeShort(0);
                    for (final Object member : (Vector) value) {
                        final IppAttribute memberAttribute = (IppAttribute) member;
                        out.writeByte(IppTags.MEMBER_NAME);
                        out.writeShort(0);
                        writeBytes(memberAttribute.getName().getBytes(IppTags.UTF8));
                        writeAttribute(memberAttribute.getTag(), "", memberAttribute.getValue());
                    }
                    out.writeByte(IppTags.END_COLLECTION);
                    out.writeShort(0);
                    out.writeShort(0);
                } else if (value instanceof Integer && tag == IppTags.BOOLEAN) {
                    // Booleans take a one-byte value and other Integers four big-endian bytes;
                    // byte arrays, including Strings converted by IppAttribute, are written
                    // length-prefixed.
                    out.writeShort(1);
                    out.writeByte((Integer) value);
                } else if (value instanceof Integer) {
                    out.writeShort(4);
                    out.writeInt((Integer) value);
                } else {
                    writeBytes((byte[]) value);
                }
            }
        }

        private void writeBytes(final byte[] value) throws IOException {
            out.writeShort(value.length);
            out.write(value);
        }

        IppResponse send(final InputStream document) throws IOException {
            // The end-of-attributes tag is appended here, so nothing may be written to the request
            // once send starts.
            out.writeByte(IppTags.END_OF_ATTRIBUTES);
            final HttpURLConnection connection = (HttpURLConnection) httpUrl().openConnection();
            try {
                connection.setDoOutput(true);
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Type", "application/ipp");
                // Chunked streaming sends the body without first learning its full length; 0
                // selects the default chunk size.
                connection.setChunkedStreamingMode(0);
                final OutputStream body = connection.getOutputStream();
                bytes.writeTo(body);
                if (document != null) {
                    final byte[] buffer = new byte[8192];
                    int n;
                    while ((n = document.read(buffer)) != -1) {
                        body.write(buffer, 0, n);
                    }
                }
                body.close();
                // Only HTTP 200 is accepted; an IPP error inside a 200 reply still comes back as
                // an IppResponse whose status code must be checked.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    throw new IOException("HTTP " + connection.getResponseCode() + " from " + mUri);
                }
                final InputStream in = connection.getInputStream();
                try {
                    return new IppResponse(in);
                } finally {
                    in.close();
                }
            } finally {
                connection.disconnect();
            }
        }
    }
}
