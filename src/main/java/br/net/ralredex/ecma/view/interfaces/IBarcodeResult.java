/*
 * Three-outcome callback for an ML Kit barcode read: a Barcode, a cancel, or an Exception.
 */
package br.net.ralredex.ecma.view.interfaces;

import com.google.mlkit.vision.barcode.common.Barcode;

public interface IBarcodeResult {
    void onSuccess(Barcode barcode);
    void onCancel();
    void onFailure(Exception e);
}
