package com.obletix.ciapp.common.reporting.observers

/**
 * Each value is the reported context string. Note the camel-case "nearbyStores".
 */
enum class PermissionEventContextValues(val value: String) {
    JOIN_FLOW("join"),
    NEARBY_STORES("nearbyStores");
    companion object
}
