// Stand-in for the Fotoapparat camera library (io.fotoapparat): narrows the resolutions to one
// aspect ratio (long side / short side) before the given selector chooses.
package io.fotoapparat.selector

import io.fotoapparat.parameter.Resolution

@JvmSuppressWildcards
fun standardRatio(selector: Iterable<Resolution>.() -> Resolution?): Iterable<Resolution>.() -> Resolution? =
    aspectRatio(4f / 3f, selector)

@JvmSuppressWildcards
fun wideRatio(selector: Iterable<Resolution>.() -> Resolution?): Iterable<Resolution>.() -> Resolution? =
    aspectRatio(16f / 9f, selector)

@JvmSuppressWildcards
private fun aspectRatio(ratio: Float, selector: Iterable<Resolution>.() -> Resolution?): Iterable<Resolution>.() -> Resolution? = {
    filter { Math.abs(maxOf(it.width, it.height).toFloat() / minOf(it.width, it.height) - ratio) <= 0.01f }.selector()
}
