/*
 * Immutable single-field wrapper whose data-class equality, hashing and copy depend on value
 * alone.
 */
package app.ui.text

data class Optional<T>(val value: T) {
    override fun toString(): String = "Optional(value=" + value + ""
}
