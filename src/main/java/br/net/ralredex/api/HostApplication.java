package br.net.ralredex.api;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Process;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.work.Configuration;

import br.net.ralredex.api.interfaces.IEmmApplication;
import br.net.ralredex.api.interfaces.IOSEApi;
import br.net.ralredex.api.services.OSEController;
import br.net.ralredex.api.services.OSEService;
import br.net.ralredex.api.slf4j.Logs;

import org.slf4j.Logger;

/**
 * Base da aplicação: guarda a instância (getApplication) e o contexto do OSEController, configura
 * o controlador na partida e liga o serviço e o agendamento quando há sessão. O menu (showMenu,
 * goHome) fica com a subclasse.
 */
public abstract class HostApplication extends Application implements IOSEApi, IEmmApplication, Configuration.Provider {

    private static final Logger LOG = Logs.of(HostApplication.class);

    /**
     * Versão do protocolo de sincronização (comando Bv6).
     */
    private static final byte VERSAO_PROTOCOLO = 6;

    private static final String NOTIFICATION_URI = "br.net.ralredex.ecma.NOTIFICATION";

    private static HostApplication application;

    public static HostApplication getApplication() {
        return application;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        application = this;
        OSEController.applicationContext = this;
        // Monta e configura o controlador: endereço do servidor, troca de versão, identificação e
        // configurações gravadas.
        OSEController.getController();
        if (Identificacao.isConnected()) {
            iniciarServicos();
        }
    }

    /**
     * Liga o serviço e o agendamento (tela de login); o controlador já foi configurado em onCreate, e
     * reconfigurá-lo recarregaria a identificação gravada por cima da licença recém-digitada.
     */
    public void initialize() {
        iniciarServicos();
    }

    private void iniciarServicos() {
        OSEService.startService(this);
        try {
            OSEController.startScheduler(this);
        } catch (Exception e) {
            LOG.error("startScheduler", e);
        }
    }

    /**
     * Para o serviço e encerra o processo.
     */
    public void finishApplication() {
        OSEService.stopService(this);
        Process.killProcess(Process.myPid());
    }

    @NonNull
    @Override
    public Configuration getWorkManagerConfiguration() {
        return new Configuration.Builder().build();
    }

    @Override
    public String getBuild() {
        return getSoftwareVersion();
    }

    @Override
    public String getSoftwareVersion() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (Exception e) {
            LOG.error("getSoftwareVersion", e);
            return "";
        }
    }

    @Override
    public String obterUrlBase() {
        return getString(R.string.url_base);
    }

    @Override
    public String obterServicoTerminalOperacao() {
        return getString(R.string.servico_terminal_operacao);
    }

    @Override
    public String getFileProviderAuthority() {
        return getPackageName() + ".fileprovider";
    }

    @Override
    public boolean getIsDebugBuild() {
        return (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    @Override
    public String getModeloDevice() {
        return Build.MODEL;
    }

    @Override
    public byte getVersaoProtocolo() {
        return VERSAO_PROTOCOLO;
    }

    /**
     * Identificador do aparelho (o IMEI não é mais acessível aos aplicativos).
     */
    @Override
    public String getIMEI() {
        String id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        return id != null ? id : "";
    }

    @Override
    public int getIcon() {
        return R.drawable.ic_ose;
    }

    @Override
    public String getNotificationURI() {
        return NOTIFICATION_URI;
    }

    @Override
    public boolean isApiKey() {
        return false;
    }

    @Override
    public void configurar() {
        if (LOG.isDebugEnabled()) {
            LOG.debug("configurar");
        }
    }

    /**
     * Aberto por uma notificação: mostra o menu.
     */
    @Override
    public void setShowNotification(boolean showNotification) {
        if (showNotification) {
            showMenu();
        }
    }
}
