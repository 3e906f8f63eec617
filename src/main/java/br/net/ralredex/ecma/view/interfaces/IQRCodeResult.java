/*
 * Reports QR results in two forms, a single String or a String array, and each form has its own
 * fault callback.
 */
package br.net.ralredex.ecma.view.interfaces;

public interface IQRCodeResult {
    void qrcodeStringSuccess(String value);
    void qrcodeStringFault();
    void qrcodeArraySuccess(String[] values);
    void qrcodeArrayFault();
}
