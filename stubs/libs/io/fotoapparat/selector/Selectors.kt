// Stand-in for the Fotoapparat camera library (io.fotoapparat): a selector is a function that
// picks one value out of what the camera offers, or null when none fits.
package io.fotoapparat.selector

/** The first selector that finds a value wins. */
@JvmSuppressWildcards
fun <T> firstAvailable(vararg functions: Iterable<T>.() -> T?): Iterable<T>.() -> T? = {
    functions.asSequence().mapNotNull { it(this) }.firstOrNull()
}
