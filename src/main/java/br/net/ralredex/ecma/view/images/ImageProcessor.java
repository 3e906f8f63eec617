package br.net.ralredex.ecma.view.images;

import android.graphics.Bitmap;

/**
 * Tratamento aplicado à imagem baixada por um ImageRequest, depois de decodificada e antes de ir ao
 * cache e ao callback.
 */
public interface ImageProcessor {
	Bitmap processImage(Bitmap bitmap);
}
