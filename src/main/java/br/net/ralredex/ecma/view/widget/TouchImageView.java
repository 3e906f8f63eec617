package br.net.ralredex.ecma.view.widget;

import android.content.Context;

/**
 * Imagem com zoom (pinça) e arraste, usada pela SignActivity para mostrar uma assinatura já salva.
 * O zoom vem do PhotoView.
 */
public class TouchImageView extends PhotoView {

    public TouchImageView(Context context) {
        super(context);
    }
}
