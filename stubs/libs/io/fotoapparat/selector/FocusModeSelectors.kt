// Stand-in for the Fotoapparat camera library (io.fotoapparat): focus mode selectors.
package io.fotoapparat.selector

import io.fotoapparat.parameter.FocusMode

@JvmSuppressWildcards
fun continuousFocusPicture(): Iterable<FocusMode>.() -> FocusMode? = { firstOrNull { it == FocusMode.ContinuousFocusPicture } }

@JvmSuppressWildcards
fun autoFocus(): Iterable<FocusMode>.() -> FocusMode? = { firstOrNull { it == FocusMode.Auto } }

@JvmSuppressWildcards
fun infinity(): Iterable<FocusMode>.() -> FocusMode? = { firstOrNull { it == FocusMode.Infinity } }

@JvmSuppressWildcards
fun fixed(): Iterable<FocusMode>.() -> FocusMode? = { firstOrNull { it == FocusMode.Fixed } }
