/*
 * Holds a token string and a one-time password number, both public fields that stay null until
 * set.
 */
package br.net.ralredex.api.entity;

public class Token {

    public Token() {
    }

    public String Token;
    public Long OTP;
}
