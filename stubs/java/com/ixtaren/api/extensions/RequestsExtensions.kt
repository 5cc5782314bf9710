// Stand-in for the location SDK's request helpers (its own code, not in the tree): the answer of
// an API call, or its failure as the exception the visit tracker tells apart.
package com.ixtaren.api.extensions

import app.geofence.SessionManager
import com.ixtaren.internal.exceptions.ForcedFailException
import com.ixtaren.pilgrim.PilgrimLogEntry
import sdk.pilgrim.internal.network.config.ApiResponse

/** 401 and 403 mean the consumer may not use the API; any other failure is a forced one. */
@Throws(ForcedFailException::class, IllegalAccessException::class)
fun <T> ApiResponse<T>.getResponseOrThrow(settings: SessionManager, entry: PilgrimLogEntry?): T {
    if (code == 401 || code == 403) throw IllegalAccessException("Not authorized: $code")
    val result = result()
    if (!isSuccessful() || result == null) throw ForcedFailException("Request failed: $code")
    entry?.addNote("Response $code")
    return result
}
