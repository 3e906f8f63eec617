// Stand-in for the Fotoapparat camera library (io.fotoapparat): configurations applied to a
// running camera (Fotoapparat.switchTo / updateConfiguration).
package io.fotoapparat.configuration

import io.fotoapparat.parameter.Flash
import io.fotoapparat.parameter.Resolution
import io.fotoapparat.selector.highestResolution

/** Settings used when switching lens; the picture resolution is chosen again from the new lens. */
@JvmSuppressWildcards
class CameraConfiguration(
    val pictureResolution: Iterable<Resolution>.() -> Resolution? = highestResolution()
) {
    @JvmSuppressWildcards
    class Builder {
        fun build() = CameraConfiguration()
    }

    companion object {
        @JvmStatic
        fun builder() = Builder()
    }
}

/** Settings changed on the running camera; null keeps the current one. */
@JvmSuppressWildcards
class UpdateConfiguration(val flashMode: (Iterable<Flash>.() -> Flash?)? = null) {
    @JvmSuppressWildcards
    class Builder {
        private var flashMode: (Iterable<Flash>.() -> Flash?)? = null

        fun flash(selector: Iterable<Flash>.() -> Flash?) = apply { flashMode = selector }

        fun build() = UpdateConfiguration(flashMode)
    }

    companion object {
        @JvmStatic
        fun builder() = Builder()
    }
}
