package br.net.ralredex.api;

import android.content.Context;

import br.net.ralredex.api.db.DBSettings;
import br.net.ralredex.api.io.IOHelper;
import br.net.ralredex.api.slf4j.Logs;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.slf4j.Logger;

/**
 * Identificação do usuário e da sessão. sessao -1 quer dizer sem sessão; menuId
 * Integer.MIN_VALUE quer dizer o menu próprio do aplicativo (HomeActivity).
 */
public class Identificacao {

    private static final Logger LOG = Logs.of(Identificacao.class);

    private static final String STORE = "Identificacao";

    public static int sessao = -1;

    /**
     * "empresa-identificador", como digitado no login.
     */
    public static String usuario;

    public static int empresaId;

    public static String nome;

    public static boolean admin;

    public static String serial;

    public static String licenca;

    public static int menuId = Integer.MIN_VALUE;

    /**
     * Instância do menu em uso, criada a partir de menuId.
     */
    public static Processo menu;

    public static boolean isConnected() {
        return sessao >= 0;
    }

    /**
     * Primeiro bloco do fluxo de login/configuração: sessao, nome, admin, serial e menuId.
     */
    public static void configureFromStream(DataInputStream dis) throws IOException {
        sessao = dis.readInt();
        nome = dis.readUTF();
        admin = dis.readBoolean();
        serial = dis.readUTF();
        menuId = dis.readInt();
        menu = null;
    }

    /**
     * Encerra a sessão e esquece o usuário (para não entrar de novo sozinho); a licença fica.
     */
    public static void logout(Context context) {
        sessao = -1;
        usuario = null;
        menu = null;
        salvarConfiguracao(context);
    }

    public static void salvarConfiguracao(Context context) {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            dos.writeInt(sessao);
            writeString(dos, usuario);
            dos.writeInt(empresaId);
            writeString(dos, nome);
            dos.writeBoolean(admin);
            writeString(dos, serial);
            writeString(dos, licenca);
            dos.writeInt(menuId);
            dos.close();
            DBSettings.gravar(STORE, baos.toByteArray());
        } catch (Exception e) {
            LOG.error("salvarConfiguracao", e);
        }
    }

    /**
     * Sem registro gravado, os valores atuais ficam.
     */
    public static void carregarConfiguracao() {
        DataInputStream dis = null;
        try {
            byte[] b = DBSettings.ler(STORE);
            if (b == null) {
                return;
            }
            dis = new DataInputStream(new ByteArrayInputStream(b));
            sessao = dis.readInt();
            usuario = readString(dis);
            empresaId = dis.readInt();
            nome = readString(dis);
            admin = dis.readBoolean();
            serial = readString(dis);
            licenca = readString(dis);
            menuId = dis.readInt();
            menu = null;
        } catch (Exception e) {
            LOG.error("carregarConfiguracao", e);
        } finally {
            IOHelper.closeStream(dis);
        }
    }

    private static void writeString(DataOutputStream dos, String value) throws IOException {
        dos.writeBoolean(value != null);
        if (value != null) {
            dos.writeUTF(value);
        }
    }

    private static String readString(DataInputStream dis) throws IOException {
        return dis.readBoolean() ? dis.readUTF() : null;
    }
}
