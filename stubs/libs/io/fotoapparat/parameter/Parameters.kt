// Stand-in for the Fotoapparat camera library (io.fotoapparat, not served by any registry):
// the camera parameters its selectors choose from. Only what FotoapparatActivity and
// CustomResolutionSelector.kt use.
package io.fotoapparat.parameter

/** Picture or preview size in pixels. */
data class Resolution(val width: Int, val height: Int) {
    val area: Int
        get() = width * height
}

enum class ScaleType { CenterCrop }

enum class Flash { Auto, On, Off, Torch }

enum class FocusMode { ContinuousFocusPicture, Auto, Infinity, Fixed }

enum class LensPosition { Back, Front }

/** Preview frame-rate range, in frames per second x 1000. */
data class FpsRange(val min: Int, val max: Int)
