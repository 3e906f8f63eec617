package br.net.ralredex.api.interfaces;

import br.net.ralredex.api.entity.Lista;

/**
 * Recebe cada item de lista lido do servidor.
 */
public interface IListaListener {
    void entityCreated(Lista lista);
}
