/*
 * Getter and setter pair that holds a PaintView reference.
 */
package br.net.ralredex.ecma.view.interfaces;

import br.net.ralredex.ecma.view.graphics.PaintView;

public interface IPaintView {
    PaintView getPaintView();
    void setPaintView(PaintView paintView);
}
