package location

/**
 * Indicates that something **bad** happened with user's location request.
 */
data class UnknownError(val throwable: Throwable?) : LocationResult()
