// Stand-in for the Fotoapparat camera library (io.fotoapparat): the photo handed back by
// Fotoapparat.takePicture and the asynchronous results made from it.
package io.fotoapparat.result

import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import java.io.File
import java.io.FileOutputStream

fun interface WhenDoneListener<in T> {
    fun whenDone(it: T?)
}

/** Photo with the rotation (degrees) needed to show it upright. */
class BitmapPhoto(@JvmField val bitmap: Bitmap, @JvmField val rotationDegrees: Int)

/**
 * A value worked out when asked for; the listener gets it (null when the work failed) on the main
 * thread, after the current message, as the camera's answers arrive.
 */
class PendingResult<T>(private val work: () -> T) {
    fun whenDone(listener: WhenDoneListener<T>) {
        val value = try {
            work()
        } catch (e: Exception) {
            null
        }
        Handler(Looper.getMainLooper()).post { listener.whenDone(value) }
    }
}

class PhotoResult(private val photo: BitmapPhoto) {

    fun toBitmap(): PendingResult<BitmapPhoto> = PendingResult { photo }

    /** Writes the photo as JPEG. */
    fun saveToFile(file: File): PendingResult<Unit> = PendingResult {
        FileOutputStream(file).use { out ->
            if (!photo.bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out)) {
                throw java.io.IOException("JPEG não gravado: $file")
            }
        }
    }
}
