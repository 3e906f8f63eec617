package br.net.ralredex.api.interfaces;

import android.content.Context;

/**
 * Processo que roda um script: em primeiro plano (onMain) ou em segundo plano (onMainBackground).
 */
public interface IActivityProcess {
    void executar(Context context);

    void executarBackground(Context context);
}
