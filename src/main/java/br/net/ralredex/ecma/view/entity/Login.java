/*
 * Mutable record with public loginName, password and licenca strings, all assigned by the single
 * constructor without checks.
 */
package br.net.ralredex.ecma.view.entity;

import br.net.ralredex.api.slf4j.Logs;

import org.slf4j.Logger;

public class Login {

    private final static Logger LOG = Logs.of(Login.class);

    public String loginName;
    public String password;
    public String licenca;

    public Login(String loginName, String password, String licenca) {
        this.loginName = loginName;
        this.password = password;
        this.licenca = licenca;
    }

}
