/*
 * Exposes a string map and a readiness hook to page scripts through a WebView bridge: the page
 * looks up values by key, formats amounts, and calls notificarRenderizacaoPronta when rendering is
 * done, which invokes the registered callback.
 */
package br.net.ralredex.api.reports;

import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import br.net.ralredex.api.interfaces.IWebViewRenderCallback;
import br.net.ralredex.api.util.Utils;

import java.text.NumberFormat;
import java.util.HashMap;

public class WebViewDataIntegration {
	HashMap<String, String> data;
	IWebViewRenderCallback renderCallback;
	WebView webView;
   
    public WebViewDataIntegration(HashMap<String, String> data, IWebViewRenderCallback renderCallback) {
        this.data = data;
        this.renderCallback = renderCallback;
    }

    /**
     * Returns an empty string for a null map or an absent key.
     */
    @JavascriptInterface
    public String obter(String chave){
    	
		if (this.data != null && this.data.containsKey(chave)) {
			return this.data.get(chave);
		}
		else {
			return "";
		}
	}

    @JavascriptInterface
    public void notificarRenderizacaoPronta() {
    	renderCallback.OnReady();
    }
    
    /**
     * Input that Utils.nullOrEmptyObject accepts gives "0,00"; other input is parsed as a double,
     * so non-numeric text throws NumberFormatException.
     */
    @JavascriptInterface
	public String formatCurrency(Object valor) {
		if (Utils.nullOrEmptyObject(valor)) {
			return "0,00";
		}
		
		return formatCurrencyInternal(Double.parseDouble(valor.toString())).replace("R$", "");
	}

	public static String formatCurrencyInternal(double valor) {
		
		String moedaFormatada = null;

		NumberFormat moeda = null;
		
		// Zero and negative amounts both give "0,00"; positive ones use the default-locale
		// currency format.
		if (valor > 0) {
			moeda = NumberFormat.getCurrencyInstance();
			moedaFormatada = moeda.format(valor);
		} else {
			moedaFormatada = "0,00";
		}
		
		return moedaFormatada;
	}
}
