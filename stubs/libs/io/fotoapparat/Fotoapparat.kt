// Stand-in for the Fotoapparat camera library (io.fotoapparat, not served by any registry). It
// plays a camera device: the selectors given to the builder choose among the lenses,
// resolutions, flash and focus modes this stand-in camera offers, start/stop run the preview, and
// takePicture hands back a generated photo of the chosen resolution.
package io.fotoapparat

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import io.fotoapparat.configuration.CameraConfiguration
import io.fotoapparat.configuration.UpdateConfiguration
import io.fotoapparat.error.CameraErrorListener
import io.fotoapparat.exception.camera.CameraException
import io.fotoapparat.parameter.Flash
import io.fotoapparat.parameter.FocusMode
import io.fotoapparat.parameter.FpsRange
import io.fotoapparat.parameter.LensPosition
import io.fotoapparat.parameter.Resolution
import io.fotoapparat.parameter.ScaleType
import io.fotoapparat.result.PhotoResult
import io.fotoapparat.selector.highestResolution
import io.fotoapparat.view.CameraView
import io.fotoapparat.view.FocusView

@JvmSuppressWildcards
class Fotoapparat internal constructor(private val builder: FotoapparatBuilder) {

    private var lens: LensPosition? = null
    private var photoResolution: Resolution? = null
    private var previewResolution: Resolution? = null
    private var flash: Flash? = null
    private var started = false

    init {
        select(builder.lensPosition, builder.photoResolution)
        flash = builder.flash(FLASH)
    }

    private fun select(lensSelector: Iterable<LensPosition>.() -> LensPosition?,
                       pictureSelector: Iterable<Resolution>.() -> Resolution?) {
        lens = lensSelector(LENSES)
        photoResolution = pictureSelector(RESOLUTIONS)
        previewResolution = builder.previewResolution(RESOLUTIONS)
        if (lens == null || photoResolution == null || previewResolution == null
                || builder.focusMode(FOCUS_MODES) == null || builder.previewFpsRange(FPS_RANGES) == null) {
            builder.errorListener?.onError(CameraException("Nenhuma câmera/resolução atende à configuração"))
        }
    }

    /**
     * Only tints the preview with the lens colour; the library opens the camera and starts a live
     * preview.
     */
    fun start() {
        started = true
        builder.cameraView?.setBackgroundColor(cor())
    }

    fun stop() {
        started = false
        builder.cameraView?.setBackgroundColor(Color.BLACK)
    }

    fun switchTo(lensPosition: Iterable<LensPosition>.() -> LensPosition?, cameraConfiguration: CameraConfiguration) {
        select(lensPosition, cameraConfiguration.pictureResolution)
        if (started) start()
    }

    fun updateConfiguration(configuration: UpdateConfiguration) {
        configuration.flashMode?.let { flash = it(FLASH) }
    }

    /** The photo: the lens colour (lighter with flash on) with a white disc in the middle. */
    fun takePicture(): PhotoResult {
        // Draws a coloured frame with a white disc at the chosen resolution and reports rotation
        // 0, where the library captures a real photo from the sensor.
        val size = photoResolution ?: throw CameraException("Câmera sem resolução de foto")
        val bitmap = Bitmap.createBitmap(size.width, size.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.drawColor(cor())
        canvas.drawCircle(size.width / 2f, size.height / 2f, minOf(size.width, size.height) / 4f,
            Paint().apply { color = Color.WHITE })
        val jpeg = java.io.ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.JPEG, 95, jpeg)
        bitmap.recycle()
        return PhotoResult(jpeg.toByteArray(), 0)
    }

    private fun cor(): Int {
        val base = if (lens == LensPosition.Front) Color.rgb(63, 81, 181) else Color.rgb(56, 142, 60)
        return if (flash == Flash.On || flash == Flash.Torch) Color.rgb(
            (Color.red(base) + 255) / 2, (Color.green(base) + 255) / 2, (Color.blue(base) + 255) / 2) else base
    }

    companion object {
        /**
         * Capabilities are these fixed lists, whereas the library reads them from the device's
         * camera.
         */
        private val LENSES = listOf(LensPosition.Back, LensPosition.Front)
        private val RESOLUTIONS = listOf(Resolution(640, 480), Resolution(1280, 720), Resolution(1280, 960),
            Resolution(1920, 1080), Resolution(2048, 1536))
        private val FLASH = listOf(Flash.Auto, Flash.On, Flash.Off, Flash.Torch)
        private val FOCUS_MODES = listOf(FocusMode.ContinuousFocusPicture, FocusMode.Auto, FocusMode.Infinity, FocusMode.Fixed)
        private val FPS_RANGES = listOf(FpsRange(15000, 30000), FpsRange(30000, 30000))

        @JvmStatic
        fun with(context: Context) = FotoapparatBuilder(context)
    }
}

@JvmSuppressWildcards
class FotoapparatBuilder internal constructor(context: Context) {
    internal var previewResolution: Iterable<Resolution>.() -> Resolution? = highestResolution()
    internal var photoResolution: Iterable<Resolution>.() -> Resolution? = highestResolution()
    internal var focusMode: Iterable<FocusMode>.() -> FocusMode? = { firstOrNull() }
    internal var flash: Iterable<Flash>.() -> Flash? = { firstOrNull() }
    internal var previewFpsRange: Iterable<FpsRange>.() -> FpsRange? = { firstOrNull() }
    internal var lensPosition: Iterable<LensPosition>.() -> LensPosition? = { firstOrNull() }
    internal var cameraView: CameraView? = null
    internal var errorListener: CameraErrorListener? = null

    fun previewResolution(selector: Iterable<Resolution>.() -> Resolution?) = apply { previewResolution = selector }
    fun photoResolution(selector: Iterable<Resolution>.() -> Resolution?) = apply { photoResolution = selector }
    fun focusMode(selector: Iterable<FocusMode>.() -> FocusMode?) = apply { focusMode = selector }
    fun flash(selector: Iterable<Flash>.() -> Flash?) = apply { flash = selector }
    fun previewFpsRange(selector: Iterable<FpsRange>.() -> FpsRange?) = apply { previewFpsRange = selector }
    fun into(view: CameraView) = apply { cameraView = view }
    /**
     * Ignored here; the library attaches this view for tap-to-focus.
     */
    fun focusView(view: FocusView) = this
    /**
     * Ignored here; the library uses it to scale the preview.
     */
    fun previewScaleType(type: ScaleType) = this
    fun lensPosition(selector: Iterable<LensPosition>.() -> LensPosition?) = apply { lensPosition = selector }
    fun cameraErrorCallback(listener: CameraErrorListener) = apply { errorListener = listener }
    fun build() = Fotoapparat(this)
}
