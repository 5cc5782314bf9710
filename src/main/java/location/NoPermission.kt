package location

/**
 * Indicates that user didn't grant the required location permission.
 */
object NoPermission : LocationResult()
