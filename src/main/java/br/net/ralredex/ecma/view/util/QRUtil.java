/*
 * Decodes QR codes from Android bitmaps with ZXing. The pixels are turned into a luminance source,
 * binarized and passed to a QR reader. readQRCodeEndOfFile first crops the image to a bottom strip
 * of a given height.
 */
package br.net.ralredex.ecma.view.util;

import android.graphics.Bitmap;
import android.graphics.Rect;

import br.net.ralredex.api.slf4j.Logs;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.LuminanceSource;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.slf4j.Logger;

public class QRUtil {

    private static final Logger LOG = Logs.of(QRUtil.class);

    private static Bitmap getQRCodeRegion(Bitmap image, Rect rect) {
        return Bitmap.createBitmap(image, rect.left, rect.top, rect.width(), rect.height());
    }

    /**
     * Retorna  a informacao contida no QR Code se existir no fim do arquivo
     */
    public static String readQRCodeEndOfFile(Bitmap image, int sizeQRCode) {

        if (LOG.isDebugEnabled()) {
            LOG.debug(String.format("readQRCodeEndOfFile-> sizeQRCode: %d", sizeQRCode));
        }

        // Keeps the bottom sizeQRCode rows across the full width: height 1000 and size 300 give
        // rows 700 to 1000, while a size at or above the height keeps the whole image.
        int top = image.getHeight() - sizeQRCode;

        if (top <= 0) {
            top = 0;
        }

        return readQRCode(getQRCodeRegion(image, new Rect(0, top, image.getWidth(), image.getHeight())));
    }

    /**
     * Retorna  a informacao contida no QR Code se existir
     */
    public static String readQRCode(Bitmap image) {
        QRCodeReader reader = new QRCodeReader();
        int[] pixels = new int[image.getWidth() * image.getHeight()];
        image.getPixels(pixels, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
        LuminanceSource source = new RGBLuminanceSource(image.getWidth(), image.getHeight(), pixels);
        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));

        // Any decoding failure, including no QR code found, is logged and yields null instead of
        // throwing.
        try {
            Result result = reader.decode(bitmap);
            return result.getText();
        } catch (Exception e) {
            LOG.error("readQRCode", e);
        }

        return null;
    }

}
