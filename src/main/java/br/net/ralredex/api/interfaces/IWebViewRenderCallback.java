package br.net.ralredex.api.interfaces;

/**
 * Chamado quando o JavaScript da página avisa que a renderização terminou.
 */
public interface IWebViewRenderCallback {
    void OnReady();
}
