package com.velnemex.sdk.core.model.sharedentities;

import com.velnemex.sdk.BuildConfig;

/**
 * Environment enum used to provide the url of the API to which the SDK will need to sit together
 * <ul>
 * <li>{@link ShmEnvironment#RELEASE Release} Used for the production API</li>
 * <li>{@link ShmEnvironment#SANDBOX Sandbox} Used for the sandbox API</li>
 * <li>{@link ShmEnvironment#STAGING Staging} Used for the staging API</li>
 * <li>{@link ShmEnvironment#DEV Dev} Used for a local development server</li>
 * </ul>
 */
public enum ShmEnvironment {
    /**
     * Use for a local development server
     */
    DEV,
    /**
     * Use for sandbox API
     */
    SANDBOX,
    /**
     * Use for staging API
     */
    STAGING,
    /**
     * Use for production API
     */
    RELEASE;

    /**
     * Returns the CDN or API base url
     *
     * @param useCDN indicates if the base url should be the CDN domain
     * @return the versioned base url
     */
    public String getApiBaseUrl(boolean useCDN) {
        String baseUrl;
        // The default branch runs only for a constant without a case. It yields an empty base, so
        // the result is just "1/".
        switch (this) {
            default:
                baseUrl = "";
                break;
            case DEV:
                // DEV ignores useCDN and points to the local development server.
                baseUrl = BuildConfig.DEBUG_BASE_URL;
                break;
            case SANDBOX:
                // Each non-DEV environment picks its CDN host or its API host depending on useCDN.
                baseUrl = useCDN ? BuildConfig.SANDBOX_CDN_BASE_URL : BuildConfig.SANDBOX_BASE_URL;
                break;
            case STAGING:
                baseUrl = useCDN ? BuildConfig.STAGING_CDN_BASE_URL : BuildConfig.STAGING_BASE_URL;
                break;
            case RELEASE:
                baseUrl = useCDN ? BuildConfig.RELEASE_CDN_BASE_URL : BuildConfig.RELEASE_BASE_URL;
                break;
        }
        // Appends API version 1 and a trailing slash: a base ending in "/v" becomes ".../v1/". The
        // int 1 is concatenated as the text "1".
        baseUrl = baseUrl + BuildConfig.API_VERSION + "/";
        return baseUrl;
    }

}
