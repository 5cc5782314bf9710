package com.velnemex.sdk.core.model.sharedentities;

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
                // DEV ignores useCDN and always points to a fixed local network host.
                baseUrl = "http://192.168.1.175:3000/v";
                break;
            case SANDBOX:
                // Each non-DEV environment picks its CDN host or its API host depending on useCDN.
                baseUrl = useCDN ? "https://cdn-sandbox.coupons.example/v" : "https://api-sandbox.coupons.example/v";
                break;
            case STAGING:
                baseUrl = useCDN ? "https://cdn-staging.coupons.example/v" : "https://api-staging.coupons.example/v";
                break;
            case RELEASE:
                baseUrl = useCDN ? "https://cdn.coupons.example/v" : "https://api.coupons.example/v";
                break;
        }
        // Appends API version 1 and a trailing slash: a base ending in "/v" becomes ".../v1/". The
        // int 1 is concatenated as the text "1".
        baseUrl = baseUrl + 1 + "/";
        return baseUrl;
    }

}
