/*
 * True for null or zero-length strings; whitespace-only strings count as non-empty.
 */
package br.net.ralredex.api.util;

public class StringHelper {

    public static boolean isNullOrEmpty(String value) {
        return value == null || value.length() == 0;
    }
}
