/*
 * Two fixed permission contexts: the join flow and nearby stores.
 */
package com.obletix.ciapp.common.reporting

enum class DataReporterPermissionContext {
    JOIN_FLOW,
    NEARBY_STORES
}
