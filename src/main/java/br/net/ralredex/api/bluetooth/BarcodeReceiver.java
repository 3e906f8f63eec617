package br.net.ralredex.api.bluetooth;

import br.net.ralredex.api.ecma.ScriptBroadcastReceiver;

/**
 * Receptor dos broadcasts de leitores de código de barras, criado pelos scripts
 * (ScriptBroker.createBarcodeReceiver): o script define o tratamento com setOnReceive e o registra
 * com o filtro (ação) do seu leitor; o código lido chega no Intent.
 */
public class BarcodeReceiver extends ScriptBroadcastReceiver {
}
