/*
 * A data-less singleton that OnceEmitter emits when a location request times out.
 */
package location

object Ready : LocationResult()
