package br.net.ralredex.api.interfaces;

import android.widget.ImageView;

/**
 * Avisado depois que a imagem baixada foi atribuída à view.
 */
public interface IImageGetterRefresh {
    void handle(ImageView imageView);
}
