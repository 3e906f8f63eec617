/*
 * Callback that receives the IExpansion passed in when onRefresh is called.
 */
package br.net.ralredex.ecma.view.interfaces;

public interface IExpansionRefresh {
    void onRefresh(IExpansion refreshableExpansion);
}
