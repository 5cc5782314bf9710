/*
 * Constants for the IPP/1.1 encoding, shared by the encoder in IppPrinter and the decoder in
 * IppResponse.
 */
package com.obletix.mobile.manager.print.ipp;

import java.nio.charset.Charset;

/**
 * The IPP/1.1 delimiter and value tags, and operation ids, that the client uses.
 */
final class IppTags {

    static final Charset UTF8 = Charset.forName("UTF-8");

    /**
     * Delimiter tags are all below 0x10, which IppResponse uses to tell a group start from a value
     * tag.
     */
    static final byte OPERATION_ATTRIBUTES = 0x01;
    static final byte JOB_ATTRIBUTES = 0x02;
    static final byte END_OF_ATTRIBUTES = 0x03;

    static final byte INTEGER = 0x21;
    static final byte BOOLEAN = 0x22;
    static final byte ENUM = 0x23;
    static final byte COLLECTION = 0x34;
    static final byte END_COLLECTION = 0x37;
    static final byte NAME = 0x42;
    static final byte KEYWORD = 0x44;
    static final byte URI = 0x45;
    static final byte CHARSET = 0x47;
    static final byte NATURAL_LANGUAGE = 0x48;
    static final byte MIME_MEDIA_TYPE = 0x49;
    static final byte MEMBER_NAME = 0x4A;

    /**
     * Operation ids, written as the short after the version in each request header.
     */
    static final short PRINT_JOB = 0x0002;
    static final short GET_JOB_ATTRIBUTES = 0x0009;
    static final short GET_PRINTER_ATTRIBUTES = 0x000B;

    private IppTags() {
    }
}
