/*
 * Holds the two permission context strings, join and nearbyStores, read through value.
 */
package com.obletix.ciapp.common.firebase

enum class PermissionEventContextValues(
        val value: String
) {
    JOIN_FLOW(value = "join"),
    NEARBY_STORES(value = "nearbyStores");
    companion object
}
