/*
 * Callback that receives an array of Processo.
 */
package br.net.ralredex.ecma.view.interfaces;

import br.net.ralredex.api.Processo;

public interface IProcessoListener {
    void handle(Processo[] processos);
}
