package br.net.ralredex.api.interfaces;

import android.content.Context;
import android.content.Intent;

/**
 * Callback que recebe um broadcast (script ou coletor de código de barras).
 */
public interface IReceiveHandler {
    void handle(Context context, Intent intent);
}
