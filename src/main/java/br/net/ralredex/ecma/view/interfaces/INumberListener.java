package br.net.ralredex.ecma.view.interfaces;

/**
 * Number outcome. value is a boxed Double, so check it for null before unboxing.
 */
public interface INumberListener {
    void success(Double value, String text);
    void cancel();
}
