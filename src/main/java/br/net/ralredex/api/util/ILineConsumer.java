/*
 * Single-method callback that is handed one String, called a line.
 */
package br.net.ralredex.api.util;

public interface ILineConsumer {
    void process(String line);
}
