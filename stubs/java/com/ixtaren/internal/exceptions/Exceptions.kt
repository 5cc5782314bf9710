// Stand-in for the location SDK's ForcedFailException: a failure the SDK raises on purpose and never reports.
package com.ixtaren.internal.exceptions

class ForcedFailException(message: String? = null) : Exception(message)
