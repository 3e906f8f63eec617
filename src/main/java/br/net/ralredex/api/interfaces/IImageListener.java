package br.net.ralredex.api.interfaces;

import android.graphics.Bitmap;
import android.webkit.WebView;

/**
 * Recebe a imagem gerada a partir da página (ImageGenerator): a WebView, o bitmap e suas dimensões.
 */
public interface IImageListener {
    void handle(WebView webView, Bitmap bitmap, int width, int height);
}
