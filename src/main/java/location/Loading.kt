/*
 * A data-less LocationResult singleton; every reference is the same instance.
 */
package location

object Loading : LocationResult()
