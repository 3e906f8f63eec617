// Stand-in for the Fotoapparat camera library (io.fotoapparat): preview frame-rate selector.
package io.fotoapparat.selector

import io.fotoapparat.parameter.FpsRange

@JvmSuppressWildcards
fun highestFps(): Iterable<FpsRange>.() -> FpsRange? = { maxWithOrNull(compareBy<FpsRange>({ it.max }, { it.min })) }
