package com.obletix.mobile.manager.print.ipp;

import java.util.LinkedHashMap;

/**
 * Job attributes for a request, by name. An Integer value is sent as an integer, a String as a
 * keyword, and an IppAttribute as itself.
 */
public class IppAttributeGroupSet extends LinkedHashMap<String, IppAttribute> {

    public void setAttribute(final String name, final Object value) {
        final IppAttribute attribute;
        if (value instanceof IppAttribute) {
            attribute = (IppAttribute) value;
        } else if (value instanceof Integer) {
            attribute = new IppAttribute(IppTags.INTEGER, name, value);
        } else {
            attribute = new IppAttribute(IppTags.KEYWORD, name, String.valueOf(value));
        }
        put(name, attribute);
    }
}
