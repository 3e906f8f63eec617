package br.net.ralredex.api.interfaces;

/**
 * O que a aplicação hospedeira oferece à API (e aos scripts, por ScriptBroker.getApi()).
 */
public interface IOSEApi {

    String getBuild();

    String getSoftwareVersion();

    String obterUrlBase();

    /**
     * Caminho do serviço, acrescentado à url base; termina com "/".
     */
    String obterServicoTerminalOperacao();

    String getFileProviderAuthority();

    boolean getIsDebugBuild();

    String getModeloDevice();

    byte getVersaoProtocolo();

    String getIMEI();

    int getIcon();

    /**
     * Ação da Intent que as notificações usam para abrir o aplicativo.
     */
    String getNotificationURI();

    boolean isApiKey();

    /**
     * Chamado depois que uma nova configuração foi aplicada.
     */
    void configurar();

    void setShowNotification(boolean showNotification);

    void showMenu();

    void goHome();
}
