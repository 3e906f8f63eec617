package br.net.ralredex.api.ecma.events;

/**
 * Funções de entrada do script de um Processo: onMain (executar) e onMainBackground (executarBackground).
 */
public enum ProcessoEvent {
    onMain,
    onMainBackground
}
