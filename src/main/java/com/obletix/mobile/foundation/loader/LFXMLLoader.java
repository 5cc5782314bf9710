package com.obletix.mobile.foundation.loader;

import com.obletix.mobile.foundation.LFLog;
import com.obletix.mobile.foundation.model.LFError;
import com.obletix.mobile.foundation.util.LFXmlUtils;
import org.apache.commons.lang.Validate;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Loader to download an XML document
 */
public abstract class LFXMLLoader<T> extends LFLoader<T> {
    /**
     * Implement this method to parse the XML.  The return object can be anything you wish.  This will
     * often be a data object subject to the use of this loader.  The return object is directly accessible
     * from {@link com.obletix.mobile.foundation.loader.LFLoader.LFLoaderListener#onLoaderSuccess(LFLoader, Object)}.
     *
     * @param parser   The XmlPullParser from the XML document obtained from the server.
     * @param errorOut An LFError object, that may have details about what went wrong with this loader.  Typically
     *                 populated on the error case of this call.
     * @return The result from parsing.  Can be anything, but often this will be a data object.
     * @throws XmlPullParserException
     * @throws IOException
     * @throws LFLoaderException
     */
    abstract protected Object processXml(final XmlPullParser parser, final LFError errorOut) throws XmlPullParserException, IOException, LFLoaderException;

    @Override
    protected Object readFromServer(final InputStream iStream) throws Exception {
        Validate.notNull(iStream, "<iStream> cannot be null");

        // Returns the parser, not parsed data; processXml pulls from it later on the background
        // thread, and the stream stays open until postProcessData returns.
        final XmlPullParser parser = LFXmlUtils.newParser();
        parser.setInput(iStream, "UTF-8");
        // Moves to the root element; throws if the document does not begin with a tag.
        parser.nextTag();
        return parser;
    }

    @Override
    protected T postProcessData(final Object data, final LFError errorOut) throws Exception {
        T result = null;
        // Data is null when the response had no body; this path asserts and yields a null result,
        // which the loader reports as failure.
        if (!(data instanceof XmlPullParser)) {
            LFLog.assertFail(TAG, "Expect a XmlPullParser in Xml Loader!");
        } else {
            final XmlPullParser parser = (XmlPullParser) data;
            result = (T) processXml(parser, errorOut);
        }
        return result;
    }

    /**
     * Returns an empty string for an element without text; when there is text, leaves the parser
     * on the next tag, normally the element's end tag.
     */
    protected String readText(final XmlPullParser parser) throws IOException, XmlPullParserException {
        String result = "";
        if (parser.next() == XmlPullParser.TEXT) {
            result = parser.getText();
            parser.nextTag();
        }
        return result;
    }

    protected int readInt(final XmlPullParser parser) throws IOException, XmlPullParserException {
        final String val = readText(parser);
        // Empty or non-numeric text throws NumberFormatException, which the loader reports as an
        // LFError.
        return Integer.parseInt(val);
    }

    /**
     * Must be called on a START_TAG; consumes the element with all its children and leaves the
     * parser on its matching END_TAG. Example: for an element holding one empty child, depth goes
     * 1, 2, 1, 0.
     */
    protected void skip(final XmlPullParser parser) throws XmlPullParserException, IOException {
        if (parser.getEventType() != XmlPullParser.START_TAG) {
            throw new IllegalStateException();
        }
        int depth = 1;
        while (depth != 0) {
            switch (parser.next()) {
                case XmlPullParser.END_TAG:
                    depth--;
                    break;
                case XmlPullParser.START_TAG:
                    depth++;
                    break;
                default:
                    break;
            }
        }
    }
}
