package br.net.ralredex.api.interfaces;

/**
 * Ordem natural usada por Utils.Sort: negativo, zero ou positivo.
 */
public interface IComparable {
    int compareTo(Object another);
}
