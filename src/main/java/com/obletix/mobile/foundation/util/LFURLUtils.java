package com.obletix.mobile.foundation.util;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

/**
 * A collection of utilities around {@link URL}s.
 */
public class LFURLUtils {

    /**
     * URI treats -1 as an undefined port, so the scheme's default port applies.
     */
    public static final int PORT_DEFAULT = -1;
    public static final String SCHEME_HTTP = "http";
    public static final String SCHEME_HTTPS = "https";

    /**
     * Convenience method for {@link URI#URI(String, String, String, int, String, String, String)}.
     *
     * @param scheme
     *            the scheme.
     * @param userinfo
     *            the user information.
     * @param host
     *            the host.
     * @param port
     *            the port. Set to {@link #PORT_DEFAULT} to use the default port for the given {@code scheme}.
     * @param path
     *            the path.
     * @param query
     *            the query.
     * @param fragment
     *            the fragment.
     * @return the URL.
     * @throws URISyntaxException
     *             if the URI syntax is incorrect.
     * @throws MalformedURLException
     *             if the URI scheme is unsupported.
     * @see java.net.URI
     */
    public static URL createURL(final String scheme, final String userinfo, final String host, final int port, final String path, final String query,
            final String fragment) throws MalformedURLException, URISyntaxException {

        // The URI constructor quotes illegal characters in each component. toURL throws
        // IllegalArgumentException if scheme is null and MalformedURLException if no handler
        // exists for the scheme.
        return new URI(scheme, userinfo, host, port, path, query, fragment).toURL();
    }
}
