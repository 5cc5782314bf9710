/*
 * A data-less LocationResult singleton, matched by identity rather than fields.
 */
package location

object Idle : LocationResult()
