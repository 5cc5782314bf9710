package com.obletix.mobile.foundation.util;

import com.obletix.mobile.foundation.LFLog;
import com.obletix.mobile.foundation.util.apache.MapUtils;

import java.io.IOException;
import java.io.StringWriter;
import java.util.Map;
import java.util.Set;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

public class LFXmlUtils {

    /**
     * Each call creates a new factory. Namespace awareness keeps the factory default, which is
     * off.
     */
    public static XmlPullParser newParser() throws XmlPullParserException {
        final XmlPullParserFactory xmlPullParserFactory = XmlPullParserFactory.newInstance();
        return xmlPullParserFactory.newPullParser();
    }

    public static XmlSerializer newSerializer() throws XmlPullParserException {
        final XmlPullParserFactory xmlPullParserFactory = XmlPullParserFactory.newInstance();
        return xmlPullParserFactory.newSerializer();
    }

    /**
     * Creates a XML from the data map.
     *
     * @param valuesMap
     *            Map whose keys are the tag names and whose values are the tag texts.
     * @return XML string or empty string "" if the map is empty. The output xml tags follow the iteration order of the map.
     */
    public static String mapValuesToXMLString(final Map<String, String> valuesMap) {

        String xmlString = "";

        // A null or empty map gives "", not an empty document.
        if (MapUtils.isEmpty(valuesMap)) {

            return xmlString;
        }

        final StringWriter writer = new StringWriter();

        try {
            final XmlSerializer serializer = newSerializer();
            serializer.setOutput(writer);
            final Set<String> keySet = valuesMap.keySet();

            // No startDocument and no root element, so the output is bare sibling elements: {a=1,
            // b=2} gives "<a>1</a><b>2</b>". Keys must be valid tag names.
            for (final String key : keySet) {
                serializer.startTag(null, key);
                serializer.text(valuesMap.get(key));
                serializer.endTag(null, key);
            }

            // Flush so buffered output reaches the writer before it is read.
            serializer.flush();
            xmlString = writer.toString();

        } catch (final XmlPullParserException e) {

            LFLog.assertFail("LFUtils", "Error while trying to create xml from Map!", e);
        } catch (final IOException e) {

            LFLog.assertFail("LFUtils", "Error while trying to create xml from Map!", e);
        }

        return xmlString;
    }

}
