/*
 * Persists and restores the server address as one settings record in DBSettings under the key
 * "Server". salvarConfiguracao writes urlBase, servicoTerminalOperacao and url with writeUTF in
 * that order, and carregarConfiguracao reads them back in the same order into the shared static
 * fields.
 */
package br.net.ralredex.api;

import android.content.Context;

import br.net.ralredex.api.db.DBSettings;
import br.net.ralredex.api.io.IOHelper;
import br.net.ralredex.api.slf4j.Logs;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import org.slf4j.Logger;

/**
 * Endereço do servidor: url = urlBase + servicoTerminalOperacao (servicoTerminalOperacao termina
 * com "/", e os comandos são acrescentados direto a url).
 */
public class Server {

    private static final Logger LOG = Logs.of(Server.class);

    private static final String STORE = "Server";

    public static String urlBase;

    public static String servicoTerminalOperacao;

    public static String url;

    public static void salvarConfiguracao(Context context) {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            // writeUTF throws on a null value, so if any of the three fields is null the catch
            // only logs it and no record is written.
            dos.writeUTF(urlBase);
            dos.writeUTF(servicoTerminalOperacao);
            dos.writeUTF(url);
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
            // These reads must stay in the order of the writes in salvarConfiguracao.
            urlBase = dis.readUTF();
            servicoTerminalOperacao = dis.readUTF();
            url = dis.readUTF();
        } catch (Exception e) {
            // On a short or corrupt record, fields read before the failure keep their new values
            // and the rest keep their old ones.
            LOG.error("carregarConfiguracao", e);
        } finally {
            IOHelper.closeStream(dis);
        }
    }
}
