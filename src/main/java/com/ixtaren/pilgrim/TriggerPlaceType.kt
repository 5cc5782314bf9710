/*
 * Place kinds a Trigger can key on; valueOfIgnoreCase returns null for null and upper-cases any
 * other string before valueOf.
 */
package com.ixtaren.pilgrim

import java.util.Locale

enum class TriggerPlaceType {
    CATEGORY,
    PLACE,
    CHAIN,
    ALL;

    companion object {
        @JvmStatic
        internal fun valueOfIgnoreCase(value: String?): TriggerPlaceType? = value?.toUpperCase(Locale.US)?.let(TriggerPlaceType::valueOf)
    }
}
