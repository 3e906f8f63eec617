/*
 * Two-outcome date-time callback: success passes a long timestamp and a datetime string, otherwise
 * cancel.
 */
package br.net.ralredex.ecma.view.interfaces;

public interface IDatetimeListener {
    void success(long timestamp, String datetime);
    void cancel();
}
