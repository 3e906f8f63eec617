package br.net.ralredex.api.interfaces;

import android.graphics.Bitmap;

/**
 * Resultado do download de uma imagem como Bitmap.
 */
public interface IDownloadBitmap {
    void handle(boolean success, Bitmap bitmap);
}
