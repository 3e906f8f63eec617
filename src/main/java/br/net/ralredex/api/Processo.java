/*
 * Keeps one process instance in sync between a local table row, a binary message for the
 * communication queue and the script of its process definition. Rows are read through the cursor
 * binding and written by save, which updates first and inserts only when no row matched. The
 * lifecycle methods (expirar, aprovar, cancelar, finalizar) set a status, queue the instance
 * through sincronizar and then delete the local row, in that order. They do nothing for instances
 * whose status is PROCESSO_MENU. executar and executarBackground run checks, parse the
 * definition's script on a helper thread that the caller waits on, and then raise an event on the
 * parsed object.
 */
package br.net.ralredex.api;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import br.net.ralredex.api.comm.CommManager;
import br.net.ralredex.api.comm.CommMessage;
import br.net.ralredex.api.comm.HttpHelper;
import br.net.ralredex.api.comm.SincronizacaoServer;
import br.net.ralredex.api.db.DB;
import br.net.ralredex.api.ecma.EventMap;
import br.net.ralredex.api.ecma.ScriptContainer;
import br.net.ralredex.api.ecma.ScriptManager;
import br.net.ralredex.api.ecma.events.ProcessoEvent;
import br.net.ralredex.api.exception.LicenseException;
import br.net.ralredex.api.interfaces.IActionListener;
import br.net.ralredex.api.interfaces.IActivityProcess;
import br.net.ralredex.api.interfaces.IComparable;
import br.net.ralredex.api.interfaces.ICursorBinding;
import br.net.ralredex.api.io.IOHelper;
import br.net.ralredex.api.preferences.ControllerPreferences;
import br.net.ralredex.api.services.OSEController;
import br.net.ralredex.api.slf4j.Logs;
import br.net.ralredex.api.util.Utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.mozilla.javascript.NativeObject;
import org.mozilla.javascript.ScriptableObject;
import org.slf4j.Logger;

/**
 * Also compares instances by key and acts as its own cursor binding. The instance fields are
 * public and are written directly by getObjectFromBytes and binding.
 */
public class Processo implements IActivityProcess, IComparable, ICursorBinding<Processo> {
    private static final Logger LOG = Logs.of(Processo.class);
    private static final String TAG = "Processo";
    public static final String TABLE = "Processo";
    /**
     * These names must match the CREATE script and the names read in binding, because getByKey
     * queries with exactly this projection.
     */
    public static final String[] COLUMNS = {
            "ProcessoId",
            "Criacao",
            "TipoId",
            "SituacaoId",
            "Descricao",
            "PassoAtual",
            "TipoVersaoId",
            "Versao",
            "Programacao",
            "Expiracao",
            "Content"
    };

    public static String TABLE_NAME = "Processo";

    /**
     * Status codes stored in SituacaoId and sent as a single byte. PROCESSO_MENU is 0, which is
     * also the initial value of situacaoInstancia. A newly constructed instance is therefore
     * treated as a menu instance: save and the lifecycle methods skip it until its status is
     * changed.
     */
    public static byte PROCESSO_MENU = 0x00;
    public static byte PROCESSO_PENDENTE = 0x01;
    public static byte PROCESSO_RECEBIDO = 0x02;
    public static byte PROCESSO_EMANDAMENTO = 0x03;
    public static byte PROCESSO_FINALIZADO = 0x04;
    public static byte PROCESSO_EXPIRADO = 0x05;
    public static byte PROCESSO_CANCELADO = 0x06;
    public static byte PROCESSO_EXCLUIDO = 0x07;
    public static byte PROCESSO_APROVACAO = 0x08;

    /**
     * Only appears in the log message written when delete fails.
     */
    public long recordId = -1;
    /**
     * ProcessoId, the primary key. save, delete, getByKey and compareTo all match on it.
     */
    public int key = 0;
    public int tipoProcesso = 0;
    public byte situacaoInstancia = 0;
    public long criacao;
    public String label = null;
    public byte passoAtual = 0;
    public byte passoAnterior = Byte.MAX_VALUE;
    public byte passoInicial = 0;
    /**
     * Overwritten from the definition each time getDefinicaoProcesso finds one. getObjectFromBytes
     * does not read it, so an instance built there keeps 0.
     */
    public byte tipoVersaoId = 0;

    public int versao = 1;
    public String content = "";
    public long programacao;
    /**
     * Epoch milliseconds. A value of 0 means the instance never expires, both in getExpirado and
     * in the SQL filters of the list queries.
     */
    public long expiracao;

    /**
     * Loaded lazily by getDefinicaoProcesso, or set directly by carregar.
     */
    private DefinicaoProcesso definicaoProcesso;
    private EventMap<ProcessoEvent> events = EventMap.create(ProcessoEvent.class);
    /**
     * Script ids added by registrar and released by desregistrarTodos, which then sets the field
     * to null. registrar creates a new list when it finds null.
     */
    private List<Integer> registryScopes = new ArrayList<>();

    /**
     * Written by the parse thread and read only after that thread has been joined. A failed parse
     * leaves whatever value the field already held.
     */
    private ScriptableObject scriptableObject = null;

    private Bundle extras = new Bundle();

    public Processo() {
    }

    /**
     * Every column is NOT NULL, so every value save writes, including Descricao (label) and
     * Content, needs a value.
     */
    public static final String getScriptCreateTable() {
        StringBuilder script = new StringBuilder();

        script.append("CREATE TABLE ").append(TABLE).append(" ").
                append("(")
                .append("ProcessoId INTEGER NOT NULL PRIMARY KEY, ")
                .append("Criacao INTEGER NOT NULL,")
                .append("TipoId INTEGER NOT NULL,")
                .append("SituacaoId INTEGER NOT NULL,")
                .append("Descricao VARCHAR(100) NOT NULL,")
                .append("PassoAtual INT NOT NULL,")
                .append("TipoVersaoId BYTE NOT NULL,")
                .append("Versao INTEGER NOT NULL,")
                .append("Programacao INTEGER NOT NULL,")
                .append("Expiracao INTEGER NOT NULL,")
                .append("Content TEXT NOT NULL")
                .append(");");

        return script.toString();
    }

    /**
     * Drops the table and does not recreate it, so all stored instances are lost.
     */
    public static final String getScriptUpdateTable() {
        StringBuilder script = new StringBuilder();

        script.append("DROP TABLE IF EXISTS ").append(TABLE).append(";");

        return script.toString();
    }

    /**
     * The inner join drops instances whose TipoId has no ProcessoDefinicao row. Callers add a
     * where clause that refers to both aliases.
     */
    public static final String getScriptSelect() {
        StringBuilder sql = new StringBuilder();
        sql.append("select");
        sql.append(" pi.ProcessoId,");
        sql.append("pi.Criacao,");
        sql.append("pi.TipoId,");
        sql.append("pi.SituacaoId,");
        sql.append("pi.Descricao,");
        sql.append("pi.PassoAtual,");
        sql.append("pi.TipoVersaoId,");
        sql.append("pi.Versao,");
        sql.append("pi.Programacao,");
        sql.append("pi.Expiracao,");
        sql.append("pi.Content");
        sql.append(" from Processo pi");
        sql.append(" inner join ProcessoDefinicao pd on pi.TipoId = pd.ProcessoDefinicaoId");
        return sql.toString();
    }

    /**
     * Returns null when no row exists or when loading fails. Failures are only logged. The
     * definition is loaded through the one-argument getByKey, not through the two-step lookup in
     * getDefinicaoProcesso.
     */
    public static Processo carregar(int processoId) {
        Processo p = null;
        try {
            p = getByKey(processoId);
            if (p != null) {
                p.setDefinicaoProcesso(DefinicaoProcesso.getByKey(p.tipoProcesso));
            }
        } catch (Exception ex) {
            LOG.error("carregar", ex);
        }
        return p;
    }

    /**
     * Null input and parse errors both give null. Parse errors are only logged.
     */
    public static Processo getObjectFromBytes(byte[] reg) {
        Processo object = null;
        if (reg == null) {
            LOG.error("getObjectFromBytes-Registro nulo!");
            return null;
        }
        try {
            ByteArrayInputStream byteInputStream = new ByteArrayInputStream(reg);
            DataInputStream dataInputStream = new DataInputStream(byteInputStream);
            object = getObjectFromBytes(dataInputStream);
            IOHelper.closeStream(dataInputStream);
            IOHelper.closeStream(byteInputStream);
        } catch (
                Exception ex) {
            LOG.error("getObjectFromBytes", ex);
        }
        return object;
    }

    /**
     * If the queue rejects the message, expirar throws before delete, so the row stays. Because
     * its Expiracao is still in the past, the next checkExpired run tries it again.
     */
    public static void expirarByKey(int processoId) {

        if (LOG.isDebugEnabled()) {
            LOG.debug("expirarByKey-key=" + Integer.toString(processoId));
        }

        Processo p = Processo.getByKey(processoId);

        if (p != null) {
            try {
                p.expirar();
            } catch (IOException ex) {

                if (LOG.isErrorEnabled()) {
                    LOG.error(ex.getMessage(), ex);
                }
            }
        }

    }

    /**
     * Reads, in order: criacao (long), key (int), tipoProcesso (int), status (byte), label
     * (modified UTF), passoAtual (byte), versao (int), programacao (long), expiracao (long), then
     * a length-prefixed content. This layout has no leading header, sequence number, timestamp or
     * tipoVersaoId, unlike getProtocolBytes.
     */
    public static Processo getObjectFromBytes(DataInputStream dataInputStream) throws IOException {

        Processo p = new Processo();
        p.criacao = dataInputStream.readLong();
        p.key = dataInputStream.readInt();
        p.tipoProcesso = dataInputStream.readInt();
        p.situacaoInstancia = dataInputStream.readByte();
        p.label = dataInputStream.readUTF();
        p.passoAtual = dataInputStream.readByte();
        p.versao = dataInputStream.readInt();
        p.programacao = dataInputStream.readLong();
        p.expiracao = dataInputStream.readLong();
        // Byte count of the content that follows. For example, 3 means the next 3 bytes are
        // decoded as the content with the platform default charset.
        int registro = dataInputStream.readInt();
        byte[] buffer = new byte[registro];
        dataInputStream.read(buffer, 0, registro);
        p.content = new String(buffer);

        return p;
    }

    /**
     * A null where clause makes the delete remove every row in the table.
     */
    public static void deleteAll() {
        DB db = null;

        try {
            db = new DB();
            db.delete(TABLE, null, null);
        } catch (Exception ex) {
            LOG.error("deleteAll", ex);
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }

    /**
     * Returns the first matching row, or null when there is no match or the query fails. The
     * finally block closes the DB on every path.
     */
    public static Processo getByKey(int key) {
        DB db = null;

        try {
            db = new DB(true);

            List<Processo> resultados = Utils.getListDB(Processo.class, db.query(TABLE, COLUMNS, "ProcessoId = ?", new String[]{String.valueOf(key)}));

            if (resultados != null && resultados.size() > 0) {
                return resultados.get(0);
            }

        } catch (Exception ex) {
            LOG.error(ex.getMessage(), ex);
        } finally {
            if (db != null) {
                db.close();
            }
        }
        return null;
    }

    /**
     * Converts the list from getAllToList into an array.
     */
    public static Processo[] getAll() {
        List<Processo> lista = getAllToList();
        return lista.toArray(new Processo[lista.size()]);
    }

    /**
     * Selects only ids whose Expiracao is set (greater than 0) and earlier than now. Each id is
     * passed to expirarByKey, which reloads the row, queues it as expired and deletes it.
     */
    public static void checkExpired() {
        DB db = null;
        try {
            db = new DB(true);

            // The binding expires each process found; no list is built.
            Utils.getListDB(db.query(TABLE,
                    new String[]{
                            "ProcessoId",

                    },
                    "Expiracao < ? and Expiracao > 0",
                    new String[]{
                            String.valueOf(System.currentTimeMillis()),
                    }
            ), new ICursorBinding<Processo>() {
                @Override
                public Processo binding(Cursor cursor) {

                    int key = cursor.getInt(cursor.getColumnIndex("ProcessoId"));
                    Processo.expirarByKey(key);
                    return null;
                }
            });

        } catch (Exception ex) {
            LOG.error("checkExpired", ex);
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }

    /**
     * Returns instances of active definitions that are unexpired or have no expiry, ordered by
     * Criacao, whatever their status. Returns null if the query fails.
     */
    public static List<Processo> getAllToList() {
        DB db = null;
        try {
            db = new DB(true);
            return Utils.getListDB(Processo.class, db.rawQuery(getScriptSelect(), "((pd.Ativo = 1) and (pi.Expiracao > ? or pi.Expiracao = 0))", new String[]{String.valueOf(System.currentTimeMillis())}, "pi.Criacao"));
        } catch (
                Exception ex) {
            LOG.error("getAllToList", ex);
        } finally {
            if (db != null) {
                db.close();
            }
        }
        return null;
    }

    /**
     * Filters for in-progress status (3), the given type, an active definition and no expiry. For
     * example, at now=1000 a row with Expiracao 500 is excluded, while rows with 0 or 2000 are
     * kept.
     */
    public static Processo[] getPendentesByTipoProcesso(int tipoProcessoDefinicaoId) {
        DB db = null;
        try {
            db = new DB(true);
            List<Processo> resultados = Utils.getListDB(Processo.class,
                    db.rawQuery(getScriptSelect(),
                            "((pd.Ativo = 1) and (pi.Expiracao > ? or pi.Expiracao = 0) and (pi.SituacaoId = ?) and (pi.TipoId = ?))",
                            new String[]{
                                    String.valueOf(System.currentTimeMillis()),
                                    String.valueOf(Processo.PROCESSO_EMANDAMENTO),
                                    String.valueOf(tipoProcessoDefinicaoId)
                            },
                            "pi.Criacao"));
            return resultados.toArray(new Processo[resultados.size()]);
        } catch (
                Exception ex) {
            LOG.error("getPendentesByTipoProcesso", ex);
        } finally {
            if (db != null) {
                db.close();
            }
        }
        return null;
    }

    /**
     * Uses the same where clause and arguments as getPendentesByTipoProcesso, so it also returns
     * only in-progress instances.
     */
    public static Processo[] getByTipoProcesso(int tipoProcessoDefinicaoId) {
        DB db = null;
        try {
            db = new DB(true);

            List<Processo> results = Utils.getListDB(Processo.class,
                    db.rawQuery(getScriptSelect(),
                            "((pd.Ativo = 1) and (pi.Expiracao > ? or pi.Expiracao = 0) and (pi.SituacaoId = ?) and (pi.TipoId = ?))",
                            new String[]{
                                    String.valueOf(System.currentTimeMillis()),
                                    String.valueOf(Processo.PROCESSO_EMANDAMENTO),
                                    String.valueOf(tipoProcessoDefinicaoId)
                            },
                            "pi.Criacao"));
            return results.toArray(new Processo[results.size()]);
        } catch (
                Exception ex) {
            LOG.error("getByTipoProcesso", ex);
        } finally {
            if (db != null) {
                db.close();
            }
        }
        return null;
    }

    /**
     * Used as the detail text in the script error dialogs raised by executar and
     * executarBackground.
     */
    public String toString() {
        return String.format("ProcessoDefinicaoId: %s\nProcessoInstanciaId: %s\nDescricao: %s", tipoProcesso, key, getDescricao());
    }

    public Bundle getExtras() {
        return extras;
    }

    /**
     * Tries getByKey(tipoProcesso, true) first and uses the false variant only when the first
     * returns null. The result is cached, but tipoVersaoId is copied from the definition on every
     * call.
     */
    public DefinicaoProcesso getDefinicaoProcesso() {

        if (this.definicaoProcesso == null) {
            if ((this.definicaoProcesso = DefinicaoProcesso.getByKey(this.tipoProcesso, true)) == null) {
                this.definicaoProcesso = DefinicaoProcesso.getByKey(this.tipoProcesso, false);
            }
        }

        if (this.definicaoProcesso != null) {
            this.tipoVersaoId = this.definicaoProcesso.tipoVersaoId;
        }
        return this.definicaoProcesso;
    }

    public void setDefinicaoProcesso(DefinicaoProcesso definicaoProcesso) {
        this.definicaoProcesso = definicaoProcesso;
    }

    /**
     * Only statuses 2 to 5 have a label. Every other value, including menu and cancelled, gives an
     * empty string.
     */
    public String getDescricaoSituacaoInstancia() {
        switch (situacaoInstancia) {
            case 0x02:
                return "Recebido";
            case 0x03:
                return "Em andamento";
            case 0x04:
                return "Finalizado";
            case 0x05:
                return "Expirado";
            default:
                return "";
        }
    }


    /**
     * Any status outside 2 to 5 gives white.
     */
    public int getColorSituacaoInstancia() {
        switch (situacaoInstancia) {
            case 0x02 :
                return Color.RED;
            case 0x03 : return Color.YELLOW;
            case 0x04 : return Color.GREEN;
            case 0x05 : return Color.BLUE;
        }
        return Color.WHITE;
    }

    /**
     * Definitions of type 3 are never sent. For every other type, and for an instance whose
     * definition is no longer stored, a rejected queue insert becomes an IOException, which stops
     * callers before they delete the row.
     */
    public void sincronizar() throws IOException {

        if (getDefinicaoProcesso() != null && getDefinicaoProcesso().tipoDefinicaoProcesso == DefinicaoProcesso.PROCESSOTIPO_MENU) {
            return;
        }
        // getProtocolBytes runs each time, so every call carries a new sequence number and
        // timestamp.
        boolean sucesso = CommManager.add(new CommMessage(getProtocolBytes()));
        if (!sucesso) {
            throw new IOException("Ocorreu um erro ao salvar o documento do processo!");
        }
    }

    /**
     * Builds the action URL directly after Server.url. For example, session 5, action 7, key 10
     * and type 2 give "EAC?sessao=5&aId=7&piid=10&pdid=2&s=<sequence>&dt=<flat date>".
     */
    public String getComandoAcao(int acaoId) {
        String requestInfo = Server.url + "EAC?";
        requestInfo += "sessao=" + Integer.toString(Identificacao.sessao);
        requestInfo += "&aId=" + Integer.toString(acaoId);
        requestInfo += "&piid=" + Integer.toString(this.key);
        requestInfo += "&pdid=" + Integer.toString(this.tipoProcesso);

        requestInfo += "&s=" + Integer.toString(CommManager.getNumeroSequencia());
        requestInfo += "&dt=" + Utils.getFlatDateTime();

        return requestInfo;
    }

    /**
     * Posts the message and treats the response as a full sync list to apply locally. Success is
     * posted to the main looper only after the list has been applied. Every failure calls the
     * listener directly, on whichever thread detected it.
     */
    public void executarAcaoDB(int acaoId, String mensagem, final IActionListener listener) {
        String requestInfo = this.getComandoAcao(acaoId);
        Callback httpCallback = new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                listener.handle(false, null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                DataInputStream dataInputStream = null;
                try {
                    // The whole response body is read into memory before parsing.
                    ByteArrayInputStream bais = new ByteArrayInputStream(response.body().bytes());
                    dataInputStream = new DataInputStream(bais);

                    // Header byte is skipped; the rest is the full sync list.
                    dataInputStream.readByte();
                    SincronizacaoServer sincronizacao = new SincronizacaoServer(OSEController.getApplicationContext(), OSEController.getController().getAsyncCommunication());
                    sincronizacao.descompactarListaCompleta(OSEController.getApplicationContext(), bais, dataInputStream, false);
                    dataInputStream.close();
                    bais.close();

                    Handler handle = new Handler(Looper.getMainLooper());
                    handle.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.handle(true, "");
                        }
                    });
                } catch (Exception ex) {
                    // Runs on the OkHttp callback thread, not the main looper, unlike the success
                    // path.
                    listener.handle(false, null);
                } finally {
                    IOHelper.closeStream(dataInputStream);
                }
            }
        };

        try {
            if (LOG.isDebugEnabled()) {
                LOG.debug(String.format("%s - %s", requestInfo, mensagem));
            }
            HttpHelper.httpPost(requestInfo, mensagem, httpCallback);
        } catch (Exception ex) {
            listener.handle(false, null);
        }
    }

    /**
     * Every outcome, including an exception thrown synchronously by httpPost, reaches the listener
     * through the main looper. On success the listener gets the response body decoded as UTF-8.
     */
    public void executarAcao(int acaoId, String mensagem, final IActionListener listener) {
        String commStr = this.getComandoAcao(acaoId);

        // Shared by all three failure paths so each reports the same way.
        final Runnable failure = new Runnable() {
            public void run() {
                listener.handle(false, null);
            }
        };

        final Callback httpCallback = new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                new Handler(Looper.getMainLooper()).post(failure);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    byte[] buffer = response.body().bytes();

                    final String content = new String(buffer, "UTF-8");

                    Handler handle = new Handler(Looper.getMainLooper());
                    handle.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.handle(true, content);
                        }
                    });
                } catch (Exception ex) {
                    new Handler(Looper.getMainLooper()).post(failure);
                }
            }
        };

        try {
            if (LOG.isDebugEnabled()) {
                LOG.debug(String.format("%s - %s", commStr, mensagem));
            }
            HttpHelper.httpPost(commStr, mensagem, httpCallback);
        } catch (Exception ex) {
            new Handler(Looper.getMainLooper()).post(failure);
        }
    }

    /**
     * Builds the same bytes that sincronizar queues.
     */
    public CommMessage getComandoComplexList(int key) throws IOException {
        return new CommMessage(getProtocolBytes());
    }

    public void salvar() {
        save();
    }

    public String getDescricao() {
        return label;
    }

    public void setDescricao(String descricao) {
        this.label = descricao;
    }

    /**
     * Writes, in order: header byte 1, sequence (int), local now (long), local criacao (long),
     * key, tipoProcesso, status, label, passoAtual, tipoVersaoId, versao, programacao, expiracao,
     * content length (int) and the content bytes. writeUTF throws on a null label and on a label
     * whose encoding exceeds 65535 bytes. For example, "ab" becomes a 2-byte length followed by 2
     * bytes.
     */
    private byte[] getProtocolBytes() throws IOException {
        DataOutputStream dataOutputStream = null;
        ByteArrayOutputStream byteArrayOutputStream = null;
        byte[] retorno = null;
        try {
            byteArrayOutputStream = new ByteArrayOutputStream(255);
            dataOutputStream = new DataOutputStream(byteArrayOutputStream);
            dataOutputStream.writeByte(1);
            dataOutputStream.writeInt(Sequencia.getNumeroSequencia());
            dataOutputStream.writeLong(Utils.localTimeMillis());
            dataOutputStream.writeLong(Utils.localTimeMillis(criacao));
            dataOutputStream.writeInt(key);
            dataOutputStream.writeInt(tipoProcesso);
            dataOutputStream.writeByte(this.situacaoInstancia);
            dataOutputStream.writeUTF(label);
            dataOutputStream.writeByte(this.passoAtual);
            dataOutputStream.writeByte(this.tipoVersaoId);
            dataOutputStream.writeInt(this.versao);
            dataOutputStream.writeLong(programacao);
            dataOutputStream.writeLong(expiracao);

            byte[] buffer = content.getBytes();
            dataOutputStream.writeInt(buffer.length);
            dataOutputStream.write(buffer);
            // Closing the data stream first pushes every written byte to the array before
            // toByteArray copies it.
            dataOutputStream.close();
            retorno = byteArrayOutputStream.toByteArray();
            byteArrayOutputStream.close();
        } finally {
            IOHelper.closeStream(byteArrayOutputStream);
            IOHelper.closeStream(dataOutputStream);
        }
        return retorno;
    }

    /**
     * criacao is reset to now before syncing, so the queued message carries the time of expiry.
     * The status change stays in memory only, because the row is deleted next.
     */
    public void expirar() throws IOException {

        if (LOG.isDebugEnabled()) {
            LOG.debug("expirar-key=" + Integer.toString(this.key));
        }

        if (situacaoInstancia == PROCESSO_MENU) {
            return;
        }

        // Set before sincronizar so the queued message carries the expired status.
        situacaoInstancia = PROCESSO_EXPIRADO;
        criacao = System.currentTimeMillis();
        sincronizar();
        delete();
    }

    /**
     * emPausa is cleared only after both the sync and the delete have run. A thrown IOException
     * leaves it unchanged.
     */
    public void aprovar() throws IOException {

        if (LOG.isDebugEnabled()) {
            LOG.debug("aprovar-key=" + Integer.toString(this.key));
        }

        if (situacaoInstancia == PROCESSO_MENU) {
            return;
        }

        situacaoInstancia = PROCESSO_APROVACAO;
        sincronizar();
        delete();

        OSEController.getController().emPausa = false;
    }

    public void setSituacao(byte situacao) {
        this.situacaoInstancia = situacao;
    }

    /**
     * Same order as aprovar: queue the cancelled status, delete the row, then clear emPausa.
     */
    public void cancelar() throws IOException {

        if (situacaoInstancia == PROCESSO_MENU) {
            return;
        }

        situacaoInstancia = PROCESSO_CANCELADO;
        sincronizar();
        delete();
        OSEController.getController().emPausa = false;
    }

    public void finalizar() throws IOException {
        finalizar(PROCESSO_FINALIZADO);
    }

    /**
     * Lets a caller end the instance with a status other than PROCESSO_FINALIZADO. Scripts are
     * unregistered only after a successful sync. If sincronizar throws, the row and the registered
     * scopes both remain.
     */
    public void finalizar(byte situacaoInstanciaFinalizacao) throws IOException {

        if (this.situacaoInstancia == PROCESSO_MENU) {
            return;
        }

        this.situacaoInstancia = situacaoInstanciaFinalizacao;
        sincronizar();
        delete();
        desregistrarTodos();
    }

    /**
     * Unlike executar, it checks neither the session, the license nor expiry. It only creates the
     * script instance, parses the script and fires onMainBackground. Errors are logged, not
     * thrown.
     */
    @Override
    public void executarBackground(Context context) {
        final Context innerContext = context;

        try {

            if (LOG.isInfoEnabled()) {
                LOG.info(String.format("executarBackground-key=%s, passoAtual=%s", key, passoAtual));
            }

            final DefinicaoProcesso definicaoProcesso = getDefinicaoProcesso();

            ScriptManager.createInstance(context, definicaoProcesso.script, label);

            Runnable r = new Runnable() {
                public void run() {
                    try {
                        scriptableObject = definicaoProcesso.getScriptableObject(innerContext);

                    } catch (Exception ex) {
                        String tag = Utils.getString(R.string.error_script_parser_tag);
                        String msg = Utils.getString(R.string.error_script_parser);
                        Utils.showError(tag, msg, Processo.this.toString(), ex);
                    }
                }
            };

            // A stack size of 0 lets the platform choose. join blocks the caller until parsing
            // ends, so scriptableObject is safe to read afterwards.
            Thread t = new Thread(null, r, "ParseThread", 0L);
            t.start();
            t.join();

            if (scriptableObject != null) {
                events.invoke2(scriptableObject, this, ProcessoEvent.onMainBackground, context, this);
            }

        } catch (Exception ex) {
            LOG.error("executarBackground", ex);
        }
    }

    /**
     * Runs in this order: session check, controller refresh, in-memory status update, then expiry.
     * An expired instance is expired and its script is not run. Otherwise, non-menu types pass a
     * compliance check and a clock check, and the script is parsed and onMain fires.
     */
    @Override
    public void executar(Context context) {

        final Context innerContext = context;
        try {

            if (LOG.isInfoEnabled()) {
                LOG.info(String.format("executar-key=%s, passoAtual=%s", key, passoAtual));
            }

            // A session of -1 logs the user off and nothing else runs.
            if (Identificacao.sessao == -1) {
                Utils.logoff(context);
                return;
            }

            OSEController controller = OSEController.getController();
            controller.refreshController();

            // Only changes the field. Nothing here saves it, so the stored row keeps its old
            // status until save is called.
            if (this.situacaoInstancia != PROCESSO_MENU) {
                this.situacaoInstancia = PROCESSO_EMANDAMENTO;
            }

            if (getExpirado()) {

                if (this.situacaoInstancia != PROCESSO_MENU) {
                    this.situacaoInstancia = PROCESSO_EXPIRADO;
                }

                expirar();

            } else {

                final DefinicaoProcesso definicaoProcesso = getDefinicaoProcesso();

                // Neither menu nor automatic definitions need a license. For any other type,
                // validateLicense can throw a LicenseException, handled by the first catch below.
                if (definicaoProcesso.tipoDefinicaoProcesso != DefinicaoProcesso.PROCESSOTIPO_MENU &&
                        definicaoProcesso.tipoDefinicaoProcesso != DefinicaoProcesso.PROCESSOTIPO_AUTOMATICO) {

                    Utils.validateLicense();
                }

                // Menu definitions skip both the compliance check and the clock check.
                if (definicaoProcesso.tipoDefinicaoProcesso != DefinicaoProcesso.PROCESSOTIPO_MENU) {

                    if (OSEController.getController().isInconformidade()) {
                        String tag = Utils.getString(R.string.error_script_parser_tag);
                        String msg = OSEController.getController().inconformidade;
                        Utils.showError(tag, msg, Processo.this.toString(), OSEController.getController().inconformidade);
                        return;
                    }

                    if (LOG.isInfoEnabled()) {
                        LOG.info(String.format("Validando data Sync:%s , Now:%s", Long.toString(OSEController.getController().ultimaSincronizacao), Long.toString(System.currentTimeMillis())));
                    }

                    // A last sync in the future means the device clock was turned back.
                    if (ControllerPreferences.getInstance().getLastSyncSuccess() > System.currentTimeMillis()) {
                        String tag = Utils.getString(R.string.error_script_parser_tag);
                        String msg = Utils.getString(R.string.error_script_date_change);
                        Utils.showError(tag, msg, Processo.this.toString(), Utils.getString(R.string.error_script_date_change));
                        return;
                    }
                }

                Runnable r = new Runnable() {
                    public void run() {
                        try {
                            scriptableObject = definicaoProcesso.getScriptableObject(innerContext);
                        } catch (Exception ex) {
                            String tag = Utils.getString(R.string.error_script_parser_tag);
                            String msg = Utils.getString(R.string.error_script_parser);
                            Utils.showError(tag, msg, Processo.this.toString(), ex);
                        }
                    }
                };

                Thread t = new Thread(null, r, "ParseThread", 0L);
                t.start();
                t.join();

                // Stays null when the first parse fails, and then no event is fired.
                if (scriptableObject != null) {
                    events.invoke2(scriptableObject, this, ProcessoEvent.onMain, context, this);
                }
            }

        } catch (LicenseException ex) {
            LOG.error(ex.getMessage(), ex);
            String tag = Utils.getString(R.string.error_script_license_expired_tag);
            String msg = ex.message;
            Utils.showError(tag, msg, "", "");

        } catch (Exception ex) {
            LOG.error(ex.getMessage(), ex);
            String tag = Utils.getString(R.string.error_script_parser_tag);
            String msg = Utils.getString(R.string.error_script_parser);
            Utils.showError(tag, msg, Processo.this.toString(), ex);
        }

    }

    /**
     * Menu instances are never stored. Errors are logged and not thrown, so callers cannot tell
     * whether the write succeeded.
     */
    public void save() {

        if (LOG.isDebugEnabled()) {
            LOG.debug(String.format("save->Salvando Id=%1$s - Processo = %2$s", key, label));
        }

        if (situacaoInstancia == PROCESSO_MENU) {
            return;
        }

        DB db = null;
        try {
            ContentValues values = new ContentValues();
            values.put("ProcessoId", Integer.valueOf(key));
            values.put("Criacao", criacao);
            values.put("TipoId", tipoProcesso);
            values.put("SituacaoId", this.situacaoInstancia);
            values.put("Descricao", label);
            values.put("PassoAtual", this.passoAtual);
            values.put("Versao", this.versao);
            values.put("TipoVersaoId", this.tipoVersaoId);
            values.put("Programacao", this.programacao);
            values.put("Expiracao", this.expiracao);
            values.put("Content", this.content);
            db = new DB();
            // Update first and insert only when no row matched. For example, key 42 with no stored
            // row gives count 0, and a new row is inserted.
            int count = db.update(TABLE, values, "ProcessoId = ?", new String[]{String.valueOf(this.key)});
            if (count == 0) {
                db.insert(TABLE, null, values);
            }

        } catch (Exception ex) {
            LOG.error(Integer.toString(key), ex);
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }

    /**
     * Fills this instance from the current cursor row and returns it. The narrowing casts wrap
     * stored values above 127, so 200 becomes -56.
     */
    @Override
    public Processo binding(Cursor cursor) {
        this.key = cursor.getInt(cursor.getColumnIndex("ProcessoId"));
        this.criacao = cursor.getLong(cursor.getColumnIndex("Criacao"));
        this.tipoProcesso = cursor.getInt(cursor.getColumnIndex("TipoId"));
        this.situacaoInstancia = (byte) cursor.getInt(cursor.getColumnIndex("SituacaoId"));
        this.label = cursor.getString(cursor.getColumnIndex("Descricao"));
        this.passoAtual = (byte) cursor.getInt(cursor.getColumnIndex("PassoAtual"));
        this.tipoVersaoId = (byte) cursor.getInt(cursor.getColumnIndex("TipoVersaoId"));
        this.versao = cursor.getInt(cursor.getColumnIndex("Versao"));
        this.programacao = cursor.getLong(cursor.getColumnIndex("Programacao"));
        this.expiracao = cursor.getLong(cursor.getColumnIndex("Expiracao"));
        this.content = cursor.getString(cursor.getColumnIndex("Content"));
        return this;
    }

    /**
     * Returns false only when an exception is thrown. It still returns true when no row matched
     * the key.
     */
    public boolean delete() {
        DB db = null;
        try {
            db = new DB();
            db.delete(TABLE, "ProcessoId = ?", new String[]{String.valueOf(this.key)});

        } catch (Exception ex) {
            LOG.error(String.format("delete - id = %s, recordId = %s", this.key, this.recordId), ex);
            return false;
        } finally {
            if (db != null) {
                db.close();
            }
        }
        return true;
    }

    /**
     * The argument must be a Processo, or the cast throws. Instances sort in ascending key order.
     */
    public int compareTo(Object another) {

        int aKey = ((Processo) another).key;

        if (this.key > aKey) {
            return 1;
        } else if (this.key < aKey) {
            return -1;
        } else {
            return 0;
        }
    }

    /**
     * For example, with expiracao=1000 and now=2000 the result is true. With expiracao=0 it is
     * always false.
     */
    public boolean getExpirado() {
        return this.expiracao == 0L ? false : this.expiracao < System.currentTimeMillis();
    }

    public String getContent() {
        return getContent("");
    }

    public void setContent(String conteudo) {
        this.content = conteudo;
    }

    /**
     * An empty or null content is replaced in the field itself, so a later save or sync uses the
     * default. getContent() passes an empty string, so content never becomes null.
     */
    public String getContent(String contentDefault) {
        if (Utils.nullOrEmpty(this.content)) {
            this.content = contentDefault;
        }
        return content;
    }

    /**
     * Records the script id so that desregistrarTodos can release it when the instance is
     * finalized.
     */
    public Intent registrar(NativeObject object) {
        final ScriptContainer scriptContainer = new ScriptContainer(object);
        if (this.registryScopes == null) {
            this.registryScopes = new ArrayList<>();
        }

        registryScopes.add(scriptContainer.scriptId);
        return ScriptManager.registrar(scriptContainer, object);
    }

    public void desregistrar(int scopeId) {

        if (LOG.isDebugEnabled()) {
            LOG.debug("Processo.desregistrar", String.format("key=%s - Script=%s", key, scopeId));
        }

        ScriptManager.desregistrar(scopeId);
    }

    /**
     * After the loop the list is set to null, so a second call does nothing until registrar adds
     * new scopes.
     */
    public void desregistrarTodos() {
        if (LOG.isDebugEnabled()) {
            LOG.debug("Processo.desregistrarTodos", String.format("key=%s", key));
        }

        if (this.registryScopes != null) {
            for (int i = 0; i < this.registryScopes.size(); i++) {
                int scopeId = this.registryScopes.get(i);
                desregistrar(scopeId);
            }
        }

        this.registryScopes = null;
    }

    public byte getPasso() {
        return this.passoAtual;
    }

    public void setPasso(byte passo) {
        this.passoAtual = passo;
    }

    public int getVersao() {
        return this.versao;
    }
}
