package br.net.ralredex.ecma.view.interfaces;

/**
 * Number outcome. v is a boxed Double, so check it for null before unboxing.
 */
public interface INumberListener {
    void success(Double v, String s);
    void cancel();
}
