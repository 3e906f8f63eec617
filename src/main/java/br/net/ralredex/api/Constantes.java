package br.net.ralredex.api;

/**
 * Constantes compartilhadas pela API e pelas telas.
 */
public class Constantes {

    /**
     * Telas liberadas (OSEController.controleTelas, Configuracao.ControleTelas): um bit por tela.
     */
    public static final int CONTROLE_TELA_LISTAR_ORDEM_SERVICO = 0x01;
    public static final int CONTROLE_TELA_LISTAR_AUTONOMOS = 0x02;
    public static final int CONTROLE_TELA_SINCRONIZAR = 0x04;
    public static final int CONTROLE_TELA_STATUS = 0x08;
    public static final int CONTROLE_TELA_TROCAR_USUARIO = 0x10;
    public static final int CONTROLE_TELA_SAIR = 0x20;
    public static final int CONTROLE_TELA_LICENCA = 0x40;
    public static final int CONTROLE_TELA_LIMPAR_OS = 0x80;
    public static final int CONTROLE_TELA_OSE_OWNER = 0x100;

    public static final String INTENT_ACTION_MAIN = "br.net.ralredex.ecma.MAIN";

    /**
     * Leitor de código de barras (extras SCAN_MODE, SCAN_RESULT, SCAN_RESULT_FORMAT).
     */
    public static final String INTENT_ACTION_SCAN = "com.google.zxing.client.android.SCAN";

    /**
     * Chaves da busca de endereço (GeocoderAddressIntentService).
     */
    public static final String RECEIVER = "br.net.ralredex.api.RECEIVER";
    public static final String LOCATION_DATA_EXTRA = "br.net.ralredex.api.LOCATION_DATA_EXTRA";
    public static final String RESULT_DATA_KEY = "br.net.ralredex.api.RESULT_DATA_KEY";
}
