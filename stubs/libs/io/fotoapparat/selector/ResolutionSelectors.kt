// Stand-in for the Fotoapparat camera library (io.fotoapparat): resolution selectors.
package io.fotoapparat.selector

import io.fotoapparat.parameter.Resolution

@JvmSuppressWildcards
fun highestResolution(): Iterable<Resolution>.() -> Resolution? = { maxByOrNull { it.area } }

@JvmSuppressWildcards
fun lowestResolution(): Iterable<Resolution>.() -> Resolution? = { minByOrNull { it.area } }
