/*
 * Picks a camera picture resolution whose pixel area is nearest to a requested width and height,
 * and records which resolutions the camera uses. CustomResolutionSelector builds a Fotoapparat
 * CameraConfiguration whose pictureResolution lambda calls nearestBy on the candidate resolutions.
 * logSelected copies a chosen Resolution into static fields on FotoapparatActivity.
 */
package br.net.ralredex.ecma.view.util

import br.net.ralredex.ecma.view.FotoapparatActivity

import io.fotoapparat.configuration.CameraConfiguration
import io.fotoapparat.parameter.Resolution

class CustomResolutionSelector(width: Int,height: Int) {
    // Picture resolution closest in area to the requested size
    val configuration: CameraConfiguration = CameraConfiguration(
            pictureResolution = {
                nearestBy(Resolution(width, height)) { it.area }
            }
    )

    // Returns the element whose selected value is closest to that of ofValue, logging the candidates
    inline fun <T> Iterable<T>.nearestBy(
            ofValue: T,
            selector: (T) -> Int
    ): T? {
        val iterator = iterator()
        if (!iterator.hasNext()) {
            return null
        }

        // Distance is the absolute difference of the selector values. For a 1920x1080 goal (area
        // 2,073,600), 2048x1536 is 1,072,128 away and 1280x720 is 1,152,000 away, so 2048x1536
        // wins.
        val goalSelectedValue = selector(ofValue)
        var minElem = iterator.next()
        var minValue = Math.abs(selector(minElem) - goalSelectedValue)

        while (iterator.hasNext()) {
            val e = iterator.next()

            if(e is Resolution){
                FotoapparatActivity.LOG.debug("CUSTOMRESOLUTION${e.width}x${e.height}")
            }
            val v = Math.abs(selector(e) - goalSelectedValue)
            // Strict less-than keeps the earliest element when two are equally close.
            if (v < minValue) {
                minElem = e
                minValue = v
            }
        }
        if(minElem is Resolution) {
            FotoapparatActivity.LOG.debug("CUSTOMRESOLUTION-SEL->${minElem.width}x${minElem.height}")
        }
        return minElem
    }


}
/**
 * Returns input unchanged, so it can wrap a selector result. Only the usages "photoResolution" and
 * "previewResolution" update the stored sizes; any other usage, or a value that is not a
 * Resolution, just passes through.
 */
fun <T> logSelected(usage: String, input: T): T {
    if (input != null && input is Resolution) {
        if(usage == "photoResolution") {
            FotoapparatActivity.EFFECTIVE_PHOTORESOLUTION_WIDTH = input.width
            FotoapparatActivity.EFFECTIVE_PHOTORESOLUTION_HEIGHT = input.height
        }else if(usage == "previewResolution"){
            FotoapparatActivity.EFFECTIVE_PREVIEW_WIDTH = input.width
            FotoapparatActivity.EFFECTIVE_PREVIEW_HEIGHT = input.height

        }
    }
    return input
}
