package br.net.ralredex.api.interfaces;

/**
 * Comparação externa usada por Utils.Sort(Object[], IComparator).
 */
public interface IComparator {
    int compare(Object a, Object b);
}
