package com.obletix.mobile.manager.print.ipp;

import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Set;

/**
 * Job attributes for a request, by name. An Integer value is sent as an integer (as an enum for
 * the job-template attributes whose syntax is enum), a String as a keyword, and an IppAttribute
 * as itself.
 */
public class IppAttributeGroupSet extends LinkedHashMap<String, IppAttribute> {

    private static final Set<String> ENUM_ATTRIBUTES = new HashSet<String>(
            Arrays.asList("orientation-requested", "print-quality", "finishings"));

    public void setAttribute(final String name, final Object value) {
        final IppAttribute attribute;
        if (value instanceof IppAttribute) {
            attribute = (IppAttribute) value;
        } else if (value instanceof Integer) {
            attribute = new IppAttribute(ENUM_ATTRIBUTES.contains(name) ? IppTags.ENUM : IppTags.INTEGER, name, value);
        } else {
            attribute = new IppAttribute(IppTags.KEYWORD, name, String.valueOf(value));
        }
        put(name, attribute);
    }
}
