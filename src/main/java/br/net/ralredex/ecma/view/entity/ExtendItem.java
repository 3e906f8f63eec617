/*
 * Two public strings, descricao and conteudo, set together by the single constructor and freely
 * reassignable afterwards.
 */
package br.net.ralredex.ecma.view.entity;

import br.net.ralredex.api.slf4j.Logs;

import org.slf4j.Logger;

public class ExtendItem {

    private final static Logger LOG = Logs.of(ExtendItem.class);

    public String descricao;
    public String conteudo;

    public ExtendItem(String descricao, String conteudo) {
        this.descricao = descricao;
        this.conteudo = conteudo;
    }
}
