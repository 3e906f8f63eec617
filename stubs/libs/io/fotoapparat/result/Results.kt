// Stand-in for the Fotoapparat camera library (io.fotoapparat): the photo handed back by
// Fotoapparat.takePicture and the asynchronous results made from it.
package io.fotoapparat.result

import android.graphics.Bitmap
import android.graphics.BitmapFactory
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

/** The photo as the camera hands it back: JPEG bytes and the rotation needed to show it upright. */
class PhotoResult(private val jpeg: ByteArray, private val rotationDegrees: Int) {

    /** A new bitmap decoded from the photo on each call. */
    fun toBitmap(): PendingResult<BitmapPhoto> = PendingResult {
        BitmapPhoto(BitmapFactory.decodeByteArray(jpeg, 0, jpeg.size)
            ?: throw java.io.IOException("JPEG ilegível"), rotationDegrees)
    }

    /** Writes the photo's JPEG bytes. */
    fun saveToFile(file: File): PendingResult<Unit> = PendingResult {
        FileOutputStream(file).use { out -> out.write(jpeg) }
    }
}
