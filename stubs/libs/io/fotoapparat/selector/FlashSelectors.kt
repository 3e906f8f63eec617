// Stand-in for the Fotoapparat camera library (io.fotoapparat): flash selectors.
package io.fotoapparat.selector

import io.fotoapparat.parameter.Flash

@JvmSuppressWildcards
fun autoFlash(): Iterable<Flash>.() -> Flash? = { firstOrNull { it == Flash.Auto } }

@JvmSuppressWildcards
fun on(): Iterable<Flash>.() -> Flash? = { firstOrNull { it == Flash.On } }

@JvmSuppressWildcards
fun off(): Iterable<Flash>.() -> Flash? = { firstOrNull { it == Flash.Off } }

@JvmSuppressWildcards
fun torch(): Iterable<Flash>.() -> Flash? = { firstOrNull { it == Flash.Torch } }
