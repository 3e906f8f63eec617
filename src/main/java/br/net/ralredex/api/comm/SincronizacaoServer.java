/*
 * Synchronizes the device with the server over HTTP. A polling request returns a payload whose
 * first byte selects an action, and the matching handler parses the rest of the DataInputStream to
 * store simple or complex lists, process definitions, process instances, asset archives, SQL merge
 * scripts for a list database, or a nonconformity message. Most handlers then confirm receipt with
 * a GET whose URL is built from Server.url and the current Identificacao.sessao, and they count
 * only HTTP 200 as success. Static helpers run already-downloaded buffers through the same parsing
 * by creating a temporary instance bound to the application context. Each poll leaves its outcome
 * in the inherited status field, and most public methods log stream and network failures instead
 * of throwing them.
 */
package br.net.ralredex.api.comm;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;

import br.net.ralredex.api.DefinicaoProcesso;
import br.net.ralredex.api.Identificacao;
import br.net.ralredex.api.ListaDefinicao;
import br.net.ralredex.api.Processo;
import br.net.ralredex.api.Server;
import br.net.ralredex.api.db.DBLists;
import br.net.ralredex.api.entity.Lista;
import br.net.ralredex.api.entity.ListaComplexa;
import br.net.ralredex.api.interfaces.IDownloadImage;
import br.net.ralredex.api.interfaces.IListaComplexaListener;
import br.net.ralredex.api.interfaces.IListaListener;
import br.net.ralredex.api.io.IOHelper;
import br.net.ralredex.api.notification.NotificationController;
import br.net.ralredex.api.preferences.ControllerPreferences;
import br.net.ralredex.api.services.OSEController;
import br.net.ralredex.api.slf4j.Logs;
import br.net.ralredex.api.util.Decompress;
import br.net.ralredex.api.util.DirectoryManager;
import br.net.ralredex.api.util.ILineConsumer;
import br.net.ralredex.api.util.Utils;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.slf4j.Logger;

/**
 * Command run through processar(). The context, communication and status fields it uses come from
 * CommandServer.
 */
public class SincronizacaoServer extends CommandServer {

    private static final String TAG = "SincronizacaoServer";
    private static final Logger LOG = Logs.of(SincronizacaoServer.class);

    /**
     * Passes both arguments unchanged to CommandServer.
     */
    public SincronizacaoServer(Context context, AsyncCommunication asyncCommunication) {
        super(context, asyncCommunication);
        if (LOG.isDebugEnabled()) {
            LOG.debug("ctor");
        }
    }

    /**
     * Reads the parent item id as the first int of the stream, then passes the rest to
     * salvarListaComplexa with confirmation on. That call goes through a new instance built from
     * the application context and the controller's AsyncCommunication, while the given context is
     * passed on to the save. Returns false if any read, save or confirmation step fails or throws.
     */
    public static boolean carregarListaFiltro(Context context, DataInputStream dataInputStream) {
        boolean result = false;
        try {

            int liId = dataInputStream.readInt();

            SincronizacaoServer sincronizacao = new SincronizacaoServer(OSEController.getApplicationContext(), OSEController
                .getController().getAsyncCommunication());

            result = sincronizacao.salvarListaComplexa(context, dataInputStream, liId, true);

        } catch (Exception e) {
            LOG.error(e.getMessage(), e);

        }
        return result;
    }

    /**
     * Builds the receipt URL keyed by list definition id and version, confirmed after a full list
     * database is installed. Example: sessao 7, ldId 3, versao 12 gives Server.url +
     * "GCRLDv4?sessao=7&ldid=3&versao=12".
     */
    public static final String criarUrlConfirmarRecebimentoListaComVersao(int ldId, int versao) {
        return Server.url + "GCRLDv4?sessao=" + Integer.toString(Identificacao.sessao) + "&ldid=" + Integer.toString(ldId) + "&versao=" + Integer.toString(versao);
    }

    /**
     * Same pattern, but keyed by list item id instead of version. Simple lists pass 0 here, and
     * complex lists pass their parent item id.
     */
    public static final String criarUrlConfirmarRecebimentoLista(int ldId, int liId) {
        return Server.url + "GCRLDv3?sessao=" + Integer.toString(Identificacao.sessao) + "&ldid=" + Integer.toString(ldId) + "&liId=" + Integer.toString(liId);
    }

    /**
     * Receipt URL for an applied merge, sent with the target version the merge produced.
     */
    public static final String criarUrlConfirmarRecebimentoListaMerge(int ldId, int versao) {
        return Server.url + "GCMLD2?sessao=" + Integer.toString(Identificacao.sessao) + "&ldid=" + Integer.toString(ldId) + "&versao=" + Integer.toString(versao);
    }

    /**
     * URL asking the server to send the whole list database again. It is requested when a merge
     * fails validation or throws.
     */
    public static final String criarUrlForcarListaDefinicaoCompleta(int ldId) {
        return Server.url + "GFOLD?sessao=" + Integer.toString(Identificacao.sessao) + "&ldid=" + Integer.toString(ldId);
    }

    /**
     * Returns true only when the server answers HTTP 200. Any exception, such as a network error,
     * is logged and yields false.
     */
    public static final boolean confirmarRecebimentoListaMerge(int ldId, int versao) {
        boolean result = false;
        try {

            BrokerResponse broker = HttpHelper.communicateViaGet2(criarUrlConfirmarRecebimentoListaMerge(ldId, versao));
            result = (200 == broker.codigoResposta);
        } catch (Exception e) {
            LOG.error(e.getMessage(), e);
        }
        return result;
    }

    /**
     * Same 200-only rule. Its callers, falhaValidacaoBanco and the merge error path, ignore the
     * returned value.
     */
    public static final boolean ForcarListaDefinicaoCompleta(int ldId) {
        boolean result = false;
        try {

            BrokerResponse broker = HttpHelper.communicateViaGet2(criarUrlForcarListaDefinicaoCompleta(ldId));
            result = (200 == broker.codigoResposta);
        } catch (Exception e) {
            LOG.error(e.getMessage(), e);
        }
        return result;
    }

    /**
     * Confirms a simple or complex list by id and item id. Callers treat false as "do not report
     * success" even though the items are already saved.
     */
    public static final boolean confirmarRecebimentoLista(int ldId, int liId) {
        boolean result = false;
        try {

            BrokerResponse broker = HttpHelper.communicateViaGet2(criarUrlConfirmarRecebimentoLista(ldId, liId));
            result = (200 == broker.codigoResposta);
        } catch (Exception e) {
            LOG.error(e.getMessage(), e);
        }
        return result;
    }

    /**
     * Confirms a full database install. A false result stops descompactarListaCompleta before the
     * version is recorded.
     */
    public static final boolean confirmarRecebimentoListaComVersao(int ldId, int versao) {
        boolean result = false;
        try {

            BrokerResponse broker = HttpHelper.communicateViaGet2(criarUrlConfirmarRecebimentoListaComVersao(ldId, versao));
            result = (200 == broker.codigoResposta);
        } catch (Exception e) {
            LOG.error(e.getMessage(), e);
        }
        return result;
    }

    /**
     * The first byte is a marker. 0x0C means an int follows and the rest is compressed, and both
     * are handed to Utils.decompress, which yields a new stream over the unpacked data. Any other
     * value leaves the stream just after the marker. The list id that is saved comes from the
     * payload itself.
     */
    public static boolean salvarListaDefinicao(Context context, int listaId, byte[] buffer, boolean confirmar) {
        DataInputStream is = null;
        ByteArrayInputStream bais = null;
        try {
            bais = new ByteArrayInputStream(buffer);
            is = new DataInputStream(bais);

            byte compressedList = is.readByte();
            if (compressedList == 0x0C) {

                if (LOG.isDebugEnabled()) {
                    LOG.debug("salvarListaDefinicao-Lista compactada");
                }

                is = Utils.decompress(bais, is.readInt());
            }

            // salvarLista is an instance method, so a temporary instance bound to the application
            // context is created for this one call.
            SincronizacaoServer sincronizacao = new SincronizacaoServer(OSEController.getApplicationContext(), OSEController
                .getController().getAsyncCommunication());
            return sincronizacao.salvarLista(context, is, confirmar);
        } catch (Exception e) {
            LOG.error(e.getMessage(), e);
            return false;
        } finally {
            IOHelper.closeStream(is);
            IOHelper.closeStream(bais);
        }
    }

    /**
     * A null or empty buffer returns false before anything is read. Otherwise the same 0x0C marker
     * rule as salvarListaDefinicao applies, and the payload is saved as a complex list under
     * listaItemPaiId, with confirmation as requested.
     */
    public static boolean salvarListaDefinicaoComplexa(Context context, int listaId, int listaItemPaiId, byte[] buffer,
        boolean confirmar) {

        boolean result = false;
        DataInputStream is = null;
        ByteArrayInputStream bais = null;
        try {

            if (buffer == null) {
                LOG.debug("resposta invalida1.");
                return result;
            }

            if (buffer.length == 0) {
                LOG.debug("resposta invalida2.");
                return result;
            }

            bais = new ByteArrayInputStream(buffer);
            is = new DataInputStream(bais);

            byte compressedList = is.readByte();

            SincronizacaoServer sincronizacao = new SincronizacaoServer(OSEController.getApplicationContext(), OSEController
                .getController().getAsyncCommunication());

            if (compressedList == 0x0C) {
                is = Utils.decompress(bais, is.readInt());
            }

            result = sincronizacao.salvarListaComplexa(context, is, listaItemPaiId, confirmar);

        } catch (Exception e) {
            LOG.error(e.getMessage(), e);
            result = false;
        } finally {
            IOHelper.closeStream(is);
            IOHelper.closeStream(bais);
        }
        return result;
    }

    /**
     * POSTs message.data to Server.url plus message.endPoint and returns the raw reply. The result
     * is null when the reply is null, empty, or the call throws before assigning it.
     */
    public static byte[] carregarAcaoDefinicao(CommMessage message) {
        byte[] buffer = null;

        try {

            buffer = HttpHelper.communicateViaPost(Server.url + message.endPoint, message.data);
            if (buffer == null) {
                LOG.debug("resposta invalida1.");
                return buffer;
            }

            if (buffer.length == 0) {
                LOG.debug("resposta invalida2.");
                return null;
            }

        } catch (Exception e) {
            LOG.error(e.getMessage(), e);

        }
        return buffer;
    }

    /**
     * GOLDF asks for one list filtered by item id. Example: listaId 4 and liId 9 with sessao 7
     * give "GOLDF?sessao=7&ldid=4&liId=9".
     */
    public static String criarUrlListaDefinicao(int listaId, int liId) {
        return Server.url + "GOLDF?sessao=" + Identificacao.sessao + "&ldid=" + Integer.toString(listaId) + "&liId="
            + Integer.toString(liId);
    }

    /**
     * GOLD asks for a list by definition id alone.
     */
    public static String criarUrlListaDefinicao(int listaId) {
        return Server.url + "GOLD?sessao=" + Identificacao.sessao + "&ldid=" + Integer.toString(listaId);
    }

    public static String criarUrlListaDefinicao(CommMessage message) {
        return Server.url + message.endPoint;
    }

    /**
     * Appends the code exactly as given, without URL encoding.
     */
    public static final String criarUrldownloadImage(String code) {
        return Server.url + "cf?c=" + code;
    }

    public static final String criarUrlLinkImageS3(String code) {
        return Server.url + "cfs3?c=" + code;
    }

    /**
     * Resolves a download link for an image code without blocking. The listener receives (true,
     * link) on success or (false, error text) on failure. Only the network-failure path is posted
     * to the main thread; onResponse calls the listener directly on OkHttp's callback thread.
     */
    public static void criarUrlS3(final Context context, String code, final IDownloadImage listener){
        try {
            Callback callback = new Callback() {

                @Override
                public void onFailure(Call call, IOException e) {
                    LOG.debug("criarUrlS3-onFailure:" + e.toString());
                    // Hands the failure to the main looper so the listener runs on the main
                    // thread.
                    Handler mainHandler = new Handler(Looper.getMainLooper());
                    final IOException finalE = e;
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.handle(false, finalE.toString());
                        }
                    });
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    try {
                        String s3 = null;

                        // On a 302 the link is the Location header, which is null if the server
                        // omitted it. Any other status code makes the response body, decoded as
                        // UTF-8, the link.
                        if (response.code() == 302) {
                            s3 = response.header("Location");
                        }
                        else{
                            ResponseBody responseBody = response.body();
                            s3 = new String(responseBody.bytes(), "UTF-8");
                        }

                        LOG.debug("S3:" + s3);

                        // A null s3 from a missing header is still reported as success.
                        listener.handle(true, s3);
                    }
                    catch(Exception e){
                        LOG.error(e.toString());
                        listener.handle(false, e.toString());
                    }
                }
            };
            // Errors thrown while starting the request are only logged, and the listener is not
            // called in that case.
            HttpHelper.httpGet(criarUrlLinkImageS3(code), callback);
        }
        catch(Exception e){
            LOG.error(e.toString());
        }
    }

    /**
     * Runs one sync cycle. The connectivity test only presets status to 4, because the poll still
     * runs and overwrites status on every path that reaches it.
     */
    @Override
    public void processar() {

        if (!communication.redeConectada) {
            status = 4;
        }

        if (LOG.isDebugEnabled()) {
            LOG.debug("Processando...");
        }

        efetuarPooling();

        // When an app replacement is flagged, the configuration is refreshed by login. The flag is
        // cleared in memory and in preferences only if that refresh succeeds, so the next cycle
        // tries again; otherwise only the in-memory flag is cleared.
        if (OSEController.getController().isAppReplace()) {
            boolean atualizado = CommandManager.forceUpdateConfigurationByLogin();
            if (atualizado) {
                OSEController.getController().setAppReplace(false);
                ControllerPreferences.getInstance().setAppReplace(false);
            }
        } else {
            OSEController.getController().setAppReplace(false);
        }

    }

    /**
     * Sends the poll with the session, the device's UTC clock and Utils.localTimeMillis, then
     * dispatches on the reply. A non-200 code, a null body or an empty body sets status 4. A first
     * byte of 0 sets status 1. Any other reply sets status 2 before its handler runs, so a handler
     * that only logs a failure still leaves 2. Handlers that throw fall into the catch, which sets
     * 4.
     */
    public void efetuarPooling() {
        DataInputStream is = null;
        ByteArrayInputStream bais = null;

        try {

            String url = Server.url + "Bv6?sessao="  + Integer.toString(Identificacao.sessao);
            url += "&utc=" + Long.toString(System.currentTimeMillis());
            url+= "&dt=" + Long.toString(Utils.localTimeMillis());

            BrokerResponse broker = HttpHelper.communicateViaGet2(url);
            if (broker.codigoResposta != 200) {
                status = 4;
                return;
            }

            byte[] buffer = broker.buffer;

            if (buffer == null) {
                LOG.error("resposta invalida1.");
                status = 4;
                return;
            }

            if (buffer.length == 0) {
                LOG.error("resposta invalida2.");
                status = 4;
                return;
            }

            // A leading zero byte means nothing is pending for this session.
            if (buffer[0] == 0) {
                status = 1;
                liberarInconformidade(context);
                return;
            }

            status = 2;

            bais = new ByteArrayInputStream(buffer);
            is = new DataInputStream(bais);
            // This reads the same byte as buffer[0] above, so only non-zero codes arrive here.
            byte flags = is.readByte();
            if (flags == 0x01) { // codigo definicao processo
                carregarDefinicaoProcesso(is);
            } else if (flags == 0x02) { // codigo lista de definicoes
                salvarLista(context, is);
            } else if (flags == 0x03) { // codigo instancia processo
                // For 0x03, a count byte follows, then that many serialized instances.
                carregarInstanciaProcesso(is, is.readByte());
            } else if (flags == 0x08) { // codigo lista complexa
                salvarListaComplexa(context, is);
            } else if (flags == 0x09) { // codigo lista de definicoes
                salvarLista(context, is);
            } else if (flags == 0x0C) { // codigo lista de definicoes compactada
                // 0x0C is followed by an int passed to Utils.decompress, and then the compressed
                // simple list.
                descompactarLista(context, bais, is);
            } else if (flags == 0x0D) {
                // codigo sem acao
            } else if (flags == 0x0E) { // codigo lista de definicoes completa
                descompactarListaCompleta(context, bais, is, true);
            } else if (flags == 0x0F) { // codigo enviar assets
                descompactarAssets(context, bais, is, true);
            } else if (flags == 0x10) {
                processarInconformidade(context, bais, is);
                status = 1;
            } else if (flags == 0x11) {
                // codigo sem acao
            } else if (flags == 0x12) {
                descompactarMergeV2(context, bais, is, true);
            } else {
                // Unknown codes just close the streams, and status stays 2.
                is.close();
                bais.close();
            }

        } catch (Exception e) {
            status = 4;
            LOG.error(e.getMessage(), e);
        } finally {
            // Closing the DataInputStream also closes the ByteArrayInputStream it wraps. For
            // handlers that already closed it, closing again has no effect.
            IOHelper.closeStream(is);
        }
    }

    /**
     * Called when the poll reports nothing pending. It stamps the current time as the last
     * successful sync, both on the controller and through ControllerPreferences.
     */
    private void liberarInconformidade(Context context) throws IOException {
        OSEController controller = OSEController.getController();
        //Como foi liberado ira zerar a variavel de inconformidade para a mensagem
        //não fique em tela.
        controller.inconformidade = null;
        controller.ultimaSincronizacao = System.currentTimeMillis();

        //Liberado
        ControllerPreferences prefs = ControllerPreferences.getInstance();
        prefs.setLastSyncSuccess(controller.ultimaSincronizacao);

        if (LOG.isInfoEnabled()) {
            LOG.info(String.format("Última sincronizacao = %s", Long.toString(controller.ultimaSincronizacao)));
        }
    }

    /**
     * Reads three modified-UTF-8 strings in this fixed order: message, allowed time, next-day
     * time. A non-empty message is stored on the controller and shown as a notification together
     * with the two times.
     */
    private void processarInconformidade(Context context, ByteArrayInputStream bais, DataInputStream is) throws IOException {
        OSEController controller = OSEController.getController();
        String msg = is.readUTF();
        String horarioPermitido = is.readUTF();
        String horarioProximoDia = is.readUTF();

        if (msg.length() > 0) {
            controller.inconformidade = msg;
            NotificationController.showNotificationInconformidade(context, msg, horarioPermitido, horarioProximoDia);
        } else {
            //Como foi liberado ira zerar a variavel de inconformidade para a mensagem
            //não fique em tela.
            controller.inconformidade = null;
        }
    }

    /**
     * Unpacks the compressed payload and saves it as a simple list with confirmation. The save
     * uses the instance's context field rather than the argument.
     */
    private void descompactarLista(Context context, ByteArrayInputStream bais, DataInputStream is) throws IOException {

        DataInputStream dis = Utils.decompress(bais, is.readInt());
        salvarLista(this.context, dis);
    }

    /**
     * Installs a complete list database. The unpacked stream begins with the list id and version,
     * and the remaining bytes are copied unchanged to that pair's file through the content
     * resolver. With confirm set, a successful v4 confirmation is followed by a copy to the merge
     * location, so later merge scripts start from this version. The version is then recorded and
     * older files removed. With confirm false there is neither confirmation nor merge copy.
     * Failures after the two header ints are logged, not thrown.
     */
    public void descompactarListaCompleta(Context context, ByteArrayInputStream bais, DataInputStream is, boolean confirm)
        throws IOException {
        try {
            DataInputStream dis = Utils.decompress(bais, is.readInt());

            int listId = dis.readInt();
            int versionId = dis.readInt();

            OutputStream os = null;

            try {

                os = context.getContentResolver().openOutputStream(
                    ListaDefinicao.getDatabaseFileLocation(listId, versionId));

                byte[] buffer = new byte[1024];
                int readBytes = 0;
                // read returns -1 at end of stream. The 1024-byte buffer means a read never
                // returns 0, so the loop ends only there.
                while ((readBytes = dis.read(buffer)) > 0) {
                    os.write(buffer, 0, readBytes);
                }

                os.flush();
                os.close();

                String fromPath = ListaDefinicao.getDatabaseLocation(listId, versionId).toString();
                String toPath = ListaDefinicao.getDatabaseLocationForMerge(listId, versionId).toString();

                // informarAlteracaoLista returns true for every id, so this branch always runs.
                boolean infoOK = this.informarAlteracaoLista(listId);
                if (infoOK) {
                    boolean confirmacao = true;
                    if (confirm) {
                        confirmacao = confirmarRecebimentoListaComVersao(listId, versionId);
                        // Without confirmation nothing is recorded and the previous version stays
                        // current, although the new file has already been written.
                        if (!confirmacao) {
                            LOG.error("Problema de confirmacao.");
                            return;
                        }

                        Utils.copyFile(fromPath, toPath);
                    }

                    // The version is recorded before obsolete files are removed, so the current
                    // database stays registered while the others are deleted.
                    ListaDefinicao.save(listId, versionId);
                    ListaDefinicao.removeDatabaseObsolete(listId);
                    ListaDefinicao.removeDatabaseObsoleteMerge(listId, versionId);
                }
            } catch (Exception e) {
                LOG.error(e.getMessage(), e);
            } finally {
                IOHelper.closeStream(os);
            }
        } finally {
            IOHelper.closeStream(bais);
            IOHelper.closeStream(is);
        }
    }

    /**
     * Deactivates every complex list entry of the id read first, then saves each entity as
     * getCascadeObjectsFromBytes produces it. With confirm set, it reports the change and confirms
     * using item id 0. Returns true only when parsing and any requested confirmation succeed.
     */
    public boolean listaCascade (Context context, DataInputStream dis, boolean confirm) {
        boolean result = false;
        try {
            int listId = dis.readInt();
            ListaComplexa.desativarTodos(listId);

            ListaComplexa.getCascadeObjectsFromBytes(listId, dis, new IListaComplexaListener() {
                @Override
                public void entityCreated(ListaComplexa lista) {
                    lista.save();
                }
            });

            if (confirm) {
                boolean infoOK = this.informarAlteracaoLista(listId);
                if (!infoOK) {
                    return result;
                }
                boolean confirmacao = confirmarRecebimentoLista(listId, 0);
                if (!confirmacao) {
                    LOG.error("Problema de confirmacao.");
                    return result;
                }
            }

            result = true;
        } catch (Exception e) {
            LOG.error(e.getMessage(), e);
        }
        return result;
    }

    /**
     * Reads the parent item id first. The list id that follows is read inside the overload.
     */
    public boolean salvarListaComplexa(Context context, DataInputStream dis) {
        boolean result = false;
        try {

            int liId = dis.readInt();
            result = salvarListaComplexa(context, dis, liId, true);

        } catch (Exception e) {
            LOG.error(e.getMessage(), e);
        }
        return result;
    }

    /**
     * Each entity is saved by the listener while it is parsed. It is then saved again after
     * listaDefinicaoId and listaItemPaiId are set from the header, so the stored rows carry those
     * ids. Unlike salvarLista, existing rows are not deactivated first. Example: liId 5 and a
     * stream starting with 12 save each item under definition 12 and parent 5, then confirm with
     * ldid 12 and liId 5.
     */
    public boolean salvarListaComplexa(Context context, DataInputStream dis, int liId, boolean confirm) {
        boolean result = false;
        try {
            int listId = dis.readInt();

            List<ListaComplexa> listaComplexas = ListaComplexa.getObjectsFromBytes(listId, liId, dis,
                new IListaComplexaListener() {
                    @Override
                    public void entityCreated(ListaComplexa lista) {
                        lista.save();
                    }
                });

            for (int i = 0; i < listaComplexas.size(); i++) {
                ListaComplexa complexa = listaComplexas.get(i);
                complexa.listaDefinicaoId = listId;
                complexa.listaItemPaiId = liId;
                complexa.save();
            }

            if (confirm) {
                boolean infoOK = this.informarAlteracaoLista(listId);
                if (!infoOK) {
                    return result;
                }
                boolean confirmacao = confirmarRecebimentoLista(listId, liId);
                if (!confirmacao) {
                    LOG.error("Problema de confirmacao.");
                    return result;
                }
            }

            result = true;
        } catch (Exception e) {
            LOG.error(e.getMessage(), e);
        }
        return result;
    }

    public boolean salvarLista(Context context, DataInputStream dis) {
        return salvarLista(context, dis, true);
    }

    /**
     * Marks every existing item of the list inactive before parsing. Items present in the payload
     * are saved through the listener, and items absent from it remain inactive. Confirmation uses
     * item id 0. A failed confirmation returns false even though the items are already saved.
     */
    public boolean salvarLista(Context context, DataInputStream dis, boolean confirm) {
        boolean result = false;
        try {
            int listId = dis.readInt();

            Lista.desativarTodos(listId);

            Lista.getObjectsFromBytes(listId, dis, new IListaListener() {
                @Override
                public void entityCreated(Lista lista) {
                    lista.save();
                }
            });

            if (confirm) {
                boolean infoOK = this.informarAlteracaoLista(listId);
                if (!infoOK) {
                    return result;
                }
                boolean confirmacao = confirmarRecebimentoLista(listId, 0);
                if (!confirmacao) {
                    LOG.error("Problema de confirmacao.");
                    return result;
                }
            }

            result = true;
        } catch (Exception e) {
            LOG.error(e.getMessage(), e);
        }
        return result;
    }

    /**
     * pdid is appended by string concatenation, which gives the same text as Integer.toString.
     * Returns true only on HTTP 200.
     */
    public boolean confirmarRecebimentoDefinicaoProcesso(int pdid) {
        boolean result = false;
        try {

            BrokerResponse broker = HttpHelper.communicateViaGet2(Server.url + "GCRPD?sessao="  + Integer.toString(Identificacao.sessao) + "&pdid=" + pdid);
            if (200 == broker.codigoResposta) {
                result = true;
            }
        } catch (Exception e) {
            LOG.error(e.getMessage(), e);
        }
        return result;
    }

    public boolean confirmarRecebimentoInstanciaProcesso(int piid) {
        boolean result = false;
        try {

            // Same 200-only rule, for a process instance key.
            BrokerResponse broker = HttpHelper.communicateViaGet2(Server.url + "GCRIP?sessao="  + Integer.toString(Identificacao.sessao) + "&piid=" + Integer.toString(piid));
            if (200 == broker.codigoResposta) {
                result = true;
            }
        } catch (Exception e) {
            LOG.error(e.getMessage(), e);
        }
        return result;

    }

    /**
     * Fetches a process definition by key through GCPD, parses and saves it, then confirms
     * receipt. It returns false only for a null or empty reply. A parse, save or confirmation
     * failure is logged, and the method still returns true.
     */
    public boolean carregarDefinicaoProcesso(int pdid) {

        DefinicaoProcesso processDef;
        try {

            processDef = DefinicaoProcesso.getByKey(pdid);

            String urlConsulta = Server.url + "GCPD" + "?sessao="  + Integer.toString(Identificacao.sessao) + "&pdId=" + Integer.toString(pdid);

            byte[] buffer = HttpHelper.communicateViaGet(urlConsulta);
            if (buffer == null) {
                LOG.error("resposta invalida1.");
                return false;
            }

            if (buffer.length == 0) {
                LOG.error("resposta invalida2.");
                return false;
            }

            processDef = DefinicaoProcesso.getObjectFromBytes(buffer);
            processDef.save();
            boolean confirmacao = this.confirmarRecebimentoDefinicaoProcesso(pdid);

            if (!confirmacao) {
                LOG.error("Problema de confirmacao.");
            }

        } catch (Exception e) {
            LOG.error(e.getMessage(), e);
        }
        return true;

    }

    /**
     * Parses a definition directly from the poll stream and confirms it with the key held by the
     * parsed object. It returns true on every path, including failures that are only logged.
     */
    public boolean carregarDefinicaoProcesso(DataInputStream dis) {
        DefinicaoProcesso processDef;
        try {

            processDef = DefinicaoProcesso.getObjectFromBytes(dis);
            processDef.save();
            boolean confirmacao = this.confirmarRecebimentoDefinicaoProcesso(processDef.key);

            if (!confirmacao) {
                LOG.error("Problema de confirmacao.");
            }

        } catch (Exception e) {
            LOG.error(e.getMessage(), e);
        }
        return true;
    }

    /**
     * Fetches one instance through GCI. If an instance with this key already exists locally, its
     * recordId is carried over to the parsed copy so the save keeps the local record id. The state
     * is set to received, and a missing definition is fetched before the instance is saved.
     * Returns false only for a null or empty reply.
     */
    public boolean carregarInstanciaProcesso(int piid) {

        try {

            Processo instanciaProcesso = Processo.getByKey(piid);

            String url = Server.url + "GCI?sessao="  + Integer.toString(Identificacao.sessao);
            url += "&piid=" + Integer.toString(piid);

            byte[] buffer = HttpHelper.communicateViaGet(url);

            if (buffer == null) {
                LOG.error("carregarInstanciaProcesso->resposta invalida1.");
                return false;
            }

            if (buffer.length == 0) {
                LOG.debug("carregarInstanciaProcesso->resposta invalida2.");
                return false;
            }

            // Example: a local instance with recordId 42 gives the parsed copy 42; with no local
            // instance the copy gets -1.
            long recordId = instanciaProcesso != null ? instanciaProcesso.recordId : -1;

            instanciaProcesso = Processo.getObjectFromBytes(buffer);
            instanciaProcesso.recordId = recordId;
            instanciaProcesso.situacaoInstancia = Processo.PROCESSO_RECEBIDO;

            DefinicaoProcesso def = DefinicaoProcesso.getByKey(instanciaProcesso.tipoProcesso);
            if (def == null) {
                carregarDefinicaoProcesso(instanciaProcesso.tipoProcesso);
            }

            instanciaProcesso.save();
            boolean confirmacao = this.confirmarRecebimentoInstanciaProcesso(piid);
            if (!confirmacao) {
                LOG.error("carregarInstanciaProcesso-Problema de confirmacao.");
            }

        } catch (Exception e) {
            LOG.error(e.getMessage(), e);
        }
        return true;

    }

    /**
     * Poll path for a single instance: save and confirm first, then check the definition. A
     * missing definition is fetched. An existing automatic definition causes the instance to be
     * reloaded by key and run in the background with this command's context. A definition fetched
     * during this call does not trigger execution here.
     */
    public boolean carregarInstanciaProcesso(DataInputStream dis) {
        try {

            Processo instanciaProcesso = Processo.getObjectFromBytes(dis);
            instanciaProcesso.situacaoInstancia = Processo.PROCESSO_RECEBIDO;
            instanciaProcesso.save();

            boolean confirmacao = this.confirmarRecebimentoInstanciaProcesso(instanciaProcesso.key);

            if (!confirmacao) {
                LOG.error("Problema de confirmacao.");
            }

            DefinicaoProcesso def = DefinicaoProcesso.getByKey(instanciaProcesso.tipoProcesso);
            if (def == null) {
                // Nao tenho a definicao entao pede do servidor.
                carregarDefinicaoProcesso(instanciaProcesso.tipoProcesso);
            } else {
                // A definicao existe no banco de dados do smartphone agora por padrao so vou executar automaticas.
                if (def.tipoDefinicaoProcesso == DefinicaoProcesso.PROCESSOTIPO_AUTOMATICO) {
                    Processo instanciaProcessoCarregada = Processo.carregar(instanciaProcesso.key);
                    instanciaProcessoCarregada.executarBackground(context);
                }
            }

        } catch (Exception e) {
            LOG.error(e.getMessage(), e);
        }
        return true;
    }

    /**
     * Asks GLPD for the definitions the device needs. A leading 0 byte means there is nothing to
     * load. Otherwise that same first byte is read as a count, followed by that many int keys, and
     * each key is fetched with carregarDefinicaoProcesso. The count is a Java byte, so it ranges
     * from -128 to 127, and a negative value runs the loop zero times.
     */
    public void carregarListaDefinicoesNecessarias() {
        DataInputStream dis = null;
        ByteArrayInputStream bais = null;

        try {
            byte[] buffer = HttpHelper.communicateViaGet(Server.url + "GLPD?sessao="  + Identificacao.sessao);
            if (buffer == null) {
                LOG.error("resposta invalida1.");
                return;
            }

            if (buffer.length == 0) {
                LOG.error("resposta invalida2.");
                return;
            }

            if (buffer[0] == 0) {
                LOG.debug("Sincronizado.");
                return;
            }

            bais = new ByteArrayInputStream(buffer);
            dis = new DataInputStream(bais);

            byte quantidade = dis.readByte();

            for (int i = 0; i < quantidade; i++) {
                int chave = dis.readInt();
                carregarDefinicaoProcesso(chave);
            }
        } catch (Exception e) {
            LOG.error(e.getMessage(), e);
        } finally {

            // Closes the wrapper and the byte stream separately. A failure while closing is
            // logged, not thrown.
            try {
                if (dis != null) {
                    dis.close();
                }

                if (bais != null) {
                    bais.close();
                }

            } catch (Exception e) {
                LOG.error(e.getMessage(), e);
            }
        }
    }

    /**
     * Same reply layout as the definitions request, but for process instances through GLI, each
     * fetched with carregarInstanciaProcesso(int).
     */
    public void carregarListaInstanciasNecessarias() {
        DataInputStream dis = null;
        ByteArrayInputStream bais = null;

        try {
            byte[] buffer = HttpHelper.communicateViaGet(Server.url + "GLI?sessao="  + Identificacao.sessao);
            if (buffer == null) {
                LOG.debug("resposta invalida1.");
                return;
            }

            if (buffer.length == 0) {
                LOG.debug("resposta invalida2.");
                return;
            }

            if (buffer[0] == 0) {
                LOG.debug("Sincronizado.");
                return;
            }

            bais = new ByteArrayInputStream(buffer);
            dis = new DataInputStream(bais);

            byte quantidade = dis.readByte();

            for (int i = 0; i < quantidade; i++) {
                int chave = dis.readInt();
                carregarInstanciaProcesso(chave);

            }

            // The tone sequence plays when the count byte is positive, whatever the individual
            // fetches returned.
            if (quantidade > 0) {
                Utils.toneSequence2();
            }

            LOG.debug("Fim carga.");

        } catch (Exception e) {
            LOG.error(e.getMessage(), e);
        } finally {

            try {
                if (dis != null) {
                    dis.close();
                }

                if (bais != null) {
                    bais.close();
                }

            } catch (Exception e) {
                LOG.error(e.getMessage(), e);
            }
        }

    }

    /**
     * Reads quantidade instances one after another from the same stream.
     * carregarInstanciaProcesso(DataInputStream) returns true on every path, so result is true and
     * the notification shows exactly when quantidade is positive.
     */
    public boolean carregarInstanciaProcesso(DataInputStream dis, byte quantidade) {

        boolean result = false;
        for (int i = 0; i < quantidade; i++) {
            result = carregarInstanciaProcesso(dis);
        }

        if (result) {
            NotificationController.showNotificationNewOS(context);
        }

        return result;
    }

    /**
     * Unpacks an asset archive. After the id and version ints, the remaining bytes are a zip. The
     * zip is buffered in memory, checked by verificarEntradasZip, and only then extracted into the
     * assets directory. Confirmation through CASSETS follows extraction, and only when confirm is
     * set. If the check or the extraction throws, the error is logged and no confirmation is sent.
     */
    public void descompactarAssets(Context context, ByteArrayInputStream bais, DataInputStream is, boolean confirm)
        throws IOException {
        try {
            DataInputStream dis = Utils.decompress(bais, is.readInt());

            int idlist = dis.readInt();
            int versionId = dis.readInt();

            ByteArrayOutputStream os = null;
            ByteArrayInputStream zipStream = null;

            try {
                os = new ByteArrayOutputStream(1024);
                byte[] buffer = new byte[1024];
                int readBytes = 0;

                while ((readBytes = dis.read(buffer)) > 0) {
                    os.write(buffer, 0, readBytes);
                }

                byte[] dadosZip = os.toByteArray();
                verificarEntradasZip(dadosZip, String.valueOf(DirectoryManager.
                    getAssetsDirectoryPath(OSEController.getApplicationContext())));

                // The zip bytes are read twice, once for the check and once for extraction, which
                // is why they are buffered instead of streamed.
                zipStream = new ByteArrayInputStream(dadosZip);

                Decompress.unzip(zipStream, DirectoryManager.
                    getAssetsDirectoryPath(OSEController.getApplicationContext()));

                if (confirm) {
                    boolean confirmacao = confirmarRecebimentoAssets(idlist, versionId);

                    if (!confirmacao) {
                        LOG.error("Problema de confirmacao.");
                        return;
                    }
                }
            } catch (Exception e) {
                LOG.error(e.getMessage(), e);
            } finally {
                IOHelper.closeStream(os);
                IOHelper.closeStream(zipStream);
            }
        } finally {
            IOHelper.closeStream(bais);
            IOHelper.closeStream(is);
        }
    }

    /**
     * Walks every entry of the zip and throws IOException if any entry's canonical path falls
     * outside destino. The prefix ends with the separator, so a sibling such as assets2 does not
     * match assets, and an entry resolving to the base itself is allowed. Example: with base
     * /data/assets, the entry ../x resolves to /data/x and is rejected.
     */
    private static void verificarEntradasZip(byte[] dados, String destino) throws IOException {
        File base = new File(destino).getCanonicalFile();
        String prefixo = base.getPath().endsWith(File.separator) ? base.getPath() : base.getPath() + File.separator;
        ZipInputStream zis = new ZipInputStream(new ByteArrayInputStream(dados));
        try {
            ZipEntry entry;
            while ((entry = zis.getNextEntry()) != null) {
                File alvo = new File(base, entry.getName()).getCanonicalFile();
                if (!alvo.equals(base) && !alvo.getPath().startsWith(prefixo)) {
                    throw new IOException("Entrada de arquivo invalida: " + entry.getName());
                }
            }
        } finally {
            IOHelper.closeStream(zis);
        }
    }

    /**
     * Same 200-only rule. Note that the URL below sends the list id under the pdId parameter.
     */
    public static final boolean confirmarRecebimentoAssets(int ldId, int versao) {
        boolean result = false;
        try {

            BrokerResponse broker = HttpHelper.communicateViaGet2(criarUrlConfirmarRecebimentoAssets(ldId, versao));
            result = (200 == broker.codigoResposta);
        } catch (Exception e) {
            LOG.error(e.getMessage(), e);
        }
        return result;
    }

    public static final String criarUrlConfirmarRecebimentoAssets(int ldId, int versao) {
        return Server.url + "CASSETS?sessao=" + Integer.toString(Identificacao.sessao) + "&pdId=" + Integer.toString(ldId) + "&versao=" + Integer.toString(versao);
    }

    /**
     * Logs msg, asks the server to resend the full list, and returns result unchanged so callers
     * can return it directly. The outcome of the resend request is ignored.
     */
    public static boolean falhaValidacaoBanco(int listId, String msg, boolean result) {
        LOG.error(msg);
        ForcarListaDefinicaoCompleta(listId);
        return result;
    }

    /**
     * Runs a validation query supplied by the server and expects at least one row. Column 0 is
     * read as a long and only logged; column 1 decides the result, which passes when it is
     * non-zero. No row, or a zero in column 1, triggers falhaValidacaoBanco. Example: a row (150,
     * 1) passes, while (150, 0) logs the list, both versions and the order label, then returns
     * false.
     */
    public static boolean validarBanco(int listId, int origem, int destino, SQLiteDatabase sqldb, String query, String strAntesDepois) {

        boolean result = false;
        Cursor consulta = null;

        consulta = sqldb.rawQuery(query, new String[]{});

        if (!consulta.moveToFirst()) {
            return falhaValidacaoBanco(listId, "sem dados na query de validacao. " + query, result);
        }

        long rowcount = consulta.getLong(0);
        int recordcount = consulta.getInt(1);
        result = (recordcount != 0);

        consulta.close();

        if (LOG.isDebugEnabled()) {
            LOG.debug("validacao rowcount=" + Long.toString(rowcount) + " Ordem " + strAntesDepois);
        }

        if (!result) {
            String msg = String.format("Erro de validacao (%d, de: %d -> para: %d) ordem: %s  rowcount: %d query: %s", listId, origem, destino, strAntesDepois, rowcount, query);
            return falhaValidacaoBanco(listId, msg, result);
        }
        return result;
    }

    /**
     * Hands each non-empty line of the stream to lc, decoding with the default charset. The reader
     * is left open, so the stream remains the caller's to close.
     */
    public static void processLines(DataInputStream is, ILineConsumer lc) throws IOException {
        String line;
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        while ((line = reader.readLine()) != null) {
            if (!line.isEmpty()) {
                lc.process(line);
            }
        }
    }

    /**
     * Applies an incremental SQL update to a list database. The header holds the list id, the
     * current version, the target version and two validation queries; the rest is SQL, one
     * statement per line. The current merge copy is duplicated under the target version, and the
     * statements run on that duplicate inside a single transaction, between the before and after
     * validations. Only after the commit and the server's confirmation is the result copied to the
     * live location and the new version recorded. Any exception here requests a full list instead.
     */
    public void descompactarMergeV2(Context context, ByteArrayInputStream bais, DataInputStream is, boolean confirm)
        throws IOException {
        try {
            DataInputStream dis = Utils.decompress(bais, is.readInt());

            int idlist = dis.readInt();
            int versionId = dis.readInt();
            int newVersionId = dis.readInt();
            String validacaoAntes = dis.readUTF();
            String validacaoDepois = dis.readUTF();

            DBLists dbLists = null;

            try {

                String fromPath = ListaDefinicao.getDatabaseLocationForMerge(idlist, versionId);
                String toPath = ListaDefinicao.getDatabaseLocationForMerge(idlist, newVersionId);
                String finalPath = ListaDefinicao.getDatabaseLocation(idlist, newVersionId);

                // Working on a copy leaves the current version's merge file unchanged if
                // validation or a statement fails.
                Utils.copyFile(fromPath, toPath);

                LOG.debug("validacaoAntes:" + validacaoAntes + "\nvalidacaoDepois:" + validacaoDepois);

                dbLists = new DBLists(toPath, false);

                final SQLiteDatabase sqldb = dbLists.getDB();

                try {

                    sqldb.beginTransaction();

                    ILineConsumer consumer = new ILineConsumer() {
                        @Override
                        public void process(String line) {
                            // VACUUM lines are skipped because SQLite does not allow VACUUM inside
                            // a transaction.
                            if (!line.startsWith("VACUUM;")) {
                                sqldb.execSQL(line);
                            }
                        }
                    };

                    // Returning here skips setTransactionSuccessful, so endTransaction rolls back.
                    // falhaValidacaoBanco has already requested a full list by this point.
                    if (!validarBanco(idlist, versionId, newVersionId, sqldb, validacaoAntes, "Antes")) {
                        return;
                    }

                    // A failing statement throws out of execSQL. The transaction then rolls back
                    // in the finally, and the outer catch requests a full list.
                    processLines(dis, consumer);

                    if (!validarBanco(idlist, versionId, newVersionId, sqldb, validacaoDepois, "Depois")) {
                        return;
                    }

                    sqldb.setTransactionSuccessful();

                } finally {
                    // endTransaction commits only if setTransactionSuccessful ran. The database is
                    // closed before its file is copied to the live location.
                    sqldb.endTransaction();
                    dbLists.close();
                }

                boolean confirmacao = confirmarRecebimentoListaMerge(idlist, newVersionId);

                if (!confirmacao) {
                    LOG.error("Problema de confirmacao. descompactarMergeV2");
                    return;
                }

                // The live file for the new version appears only after the server has confirmed
                // the merge.
                Utils.copyFile(toPath, finalPath);

                ListaDefinicao.save(idlist, newVersionId);
                ListaDefinicao.removeDatabaseObsoleteMerge(idlist, newVersionId);
                ListaDefinicao.removeDatabaseObsolete(idlist);
            } catch (Exception e) {
                LOG.error(e.getMessage(), e);
                ForcarListaDefinicaoCompleta(idlist);
            }
        } finally {
            IOHelper.closeStream(bais);
            IOHelper.closeStream(is);
        }
    }

    /**
     * Returns true for every id, so the informarAlteracaoLista checks in the list handlers never
     * stop them.
     */
    public boolean informarAlteracaoLista(int id) {
        return true;
    }
}
