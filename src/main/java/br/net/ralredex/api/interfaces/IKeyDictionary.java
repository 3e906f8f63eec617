package br.net.ralredex.api.interfaces;

/**
 * Entidade que informa a chave com que é guardada num dicionário (Utils.getDictionaryDB).
 */
public interface IKeyDictionary {
    Object getKey();
}
