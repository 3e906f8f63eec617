// Stand-in for the Fotoapparat camera library (io.fotoapparat): lens selectors.
package io.fotoapparat.selector

import io.fotoapparat.parameter.LensPosition

@JvmSuppressWildcards
fun front(): Iterable<LensPosition>.() -> LensPosition? = { firstOrNull { it == LensPosition.Front } }

@JvmSuppressWildcards
fun back(): Iterable<LensPosition>.() -> LensPosition? = { firstOrNull { it == LensPosition.Back } }
