/*
 * Receives a capture's outcome: the correlation key plus its first 14 characters, or an error
 * message.
 */
package br.net.ralredex.api.media;

public interface CameraResultListener {
    
    void success(String path, String data);
    void fault(String message);
}
