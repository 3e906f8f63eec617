package br.net.ralredex.api.interfaces;

import br.net.ralredex.api.entity.ListaComplexa;

/**
 * Recebe cada item de lista complexa lido do servidor.
 */
public interface IListaComplexaListener {
    void entityCreated(ListaComplexa lista);
}
