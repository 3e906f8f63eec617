package br.net.ralredex.api.interfaces;

import android.os.Message;

/**
 * Callback de script que recebe uma Message de um Handler.
 */
public interface IHandler {
    void handle(Message msg);
}
