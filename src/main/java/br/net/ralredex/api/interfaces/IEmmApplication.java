package br.net.ralredex.api.interfaces;

/**
 * Marca a aplicação que atende à gerência corporativa do dispositivo (EMM).
 */
public interface IEmmApplication {
}
