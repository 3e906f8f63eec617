/*
 * Stores records of the Arquivo table and maps each row onto an instance, with static helpers that
 * create, read, update and delete rows by id or by control string. Each helper opens its own DB,
 * runs one statement and closes the DB in a finally block, so no connection is shared between
 * calls. Both insert and the seven-argument update also pass the binary to ArquivoPendente under
 * the same control string and row id, so a row and its binary are written as a pair.
 * getTotalPartes and getPackage let a caller split a binary into chunks of a fixed size.
 */
package br.net.ralredex.api;

import android.content.ContentValues;
import android.database.Cursor;

import br.net.ralredex.api.comm.ArquivoCommandServer;
import br.net.ralredex.api.db.DB;
import br.net.ralredex.api.interfaces.ICursorBinding;
import br.net.ralredex.api.io.IOHelper;
import br.net.ralredex.api.slf4j.Logs;
import br.net.ralredex.api.util.Utils;

import java.util.List;

import org.slf4j.Logger;

/**
 * Each instance holds one row, filled by binding from a cursor that is already placed on that row.
 */
public class Arquivo implements ICursorBinding<Arquivo> {

    public static final String TAG = "Arquivo";

    private static final Logger LOG = Logs.of(Arquivo.class);
    private static final String TABLE = TAG;

    public int arquivoId;
    /**
     * Byte fields keep only the low 8 bits of the stored integer, so a stored 200 is read back as
     * -56.
     */
    public byte arquivoTipoId;
    public String controle;
    /**
     * Holds epoch milliseconds: insert writes Utils.localTimeMillis() here, and binding reads the
     * column back with getLong.
     */
    public long criacao;
    public long atualizacao;
    public byte situacaoId;

    /**
     * These column names must match the names that binding, getScriptSelect and the ContentValues
     * keys use. The DATETIME columns are written and read as long millisecond values.
     */
    private static String TABLE_SCRIPT = "CREATE TABLE " + getTableName() + " ("
            + "ArquivoId INTEGER PRIMARY KEY AUTOINCREMENT, "
            + "ArquivoTipoId INTEGER, "
            + "Controle VARCHAR(30), "
            + "Criacao DATETIME, "
            + "Atualizacao DATETIME, "
            + "SituacaoId INTEGER);";


    @Override
    public Arquivo binding(Cursor cursor) {
        // Needs all six columns in the cursor, as getScriptSelect provides. The cursor is not
        // moved here, so the caller must position it first.
        arquivoId = cursor.getInt(cursor.getColumnIndex("ArquivoId"));
        arquivoTipoId = (byte) cursor.getInt(cursor.getColumnIndex("ArquivoTipoId"));
        controle = cursor.getString(cursor.getColumnIndex("Controle"));
        criacao = cursor.getLong(cursor.getColumnIndex("Criacao"));
        atualizacao = cursor.getLong(cursor.getColumnIndex("Atualizacao"));
        situacaoId = (byte) cursor.getInt(cursor.getColumnIndex("SituacaoId"));
        return this;
    }

    public static String getTableName() {
        return TAG;
    }

    public static String getScriptCreateTable() {
        return TABLE_SCRIPT;
    }

    /**
     * Has no WHERE clause, because callers pass the selection and its arguments to DB.rawQuery
     * separately.
     */
    public static final String getScriptSelect() {
        return "select ArquivoId, ArquivoTipoId, "
                + "Controle, Criacao, Atualizacao, "
                + "SituacaoId"
                + " from " + getTableName();
    }

    public static final String getScriptSelectSituacao() {
        return "select SituacaoId"
                + " from " + getTableName();
    }

    public static boolean insert(byte arquivoTipoId, final String controle, final byte[] binario) throws Exception {
        // New files start in the ArquivoCommandServer.SITUACAO_NOVO state.
        return insert(arquivoTipoId, ArquivoCommandServer.SITUACAO_NOVO, controle, binario);
    }
    public static boolean insert(byte arquivoTipoId, byte situacao, final String controle, final byte[] binario) throws Exception {
        boolean retorno = false;
        DB db = null;
        try {
            // A null control string is rejected before any DB is opened. It is logged and rethrown
            // by the catch below like any other failure.
            if (controle == null) {
                throw new Exception("Controle não pode ser null!");
            }
            final ContentValues itens = new ContentValues();
            itens.put("ArquivoTipoId", arquivoTipoId);
            itens.put("Controle", controle);
            itens.put("Criacao", Utils.localTimeMillis());
            itens.put("Atualizacao", Utils.localTimeMillis());
            itens.put("SituacaoId", situacao);
            db = new DB();
            final long arquivoId = db.insert2(getTableName(), null, itens);
            // Returns true only if both ids are non-negative. The && stops early, so
            // ArquivoPendente is never called when the Arquivo insert returns a negative id.
            retorno = arquivoId > -1 && ArquivoPendente.insert(controle, arquivoId, binario) > -1;
        } catch (final Exception e) {
            LOG.error("Erro para salvar o arquivo:" + controle, e);
            throw e;
        } finally {
            if (db != null) {
                db.close();
            }
        }
        return retorno;
    }

    /**
     * Unlike insert, any exception is logged and swallowed, and the method returns false. All five
     * columns are overwritten, including Criacao.
     */
    public static boolean update(long arquivoId, byte arquivoTipoId, byte situacaoId, final String controle,
                                 final long criacao, final long atualizacao, final byte[] binario) {
        boolean retorno = false;
        DB db = null;
        try {
            final ContentValues itens = new ContentValues();
            itens.put("ArquivoTipoId", arquivoTipoId);
            itens.put("Controle", controle);
            itens.put("Criacao", criacao);
            itens.put("Atualizacao", atualizacao);
            itens.put("SituacaoId", situacaoId);
            db = new DB();
            final String id = Long.toString(arquivoId);
            db.update2(getTableName(), itens, "ArquivoId = ?", new String[]{id});
            // The result depends only on the ArquivoPendente insert, not on how many rows update2
            // changed.
            retorno = ArquivoPendente.insert(controle, arquivoId, binario) > -1;
        } catch (final Exception e) {
            LOG.error("Erro para salvar o arquivo:" + controle, e);
        } finally {
            if (db != null) {
                db.close();
            }
        }
        return retorno;
    }

    /**
     * Returns the first matching row, or null when no row matches or the query fails.
     */
    public static Arquivo getById(final long arquivoId) {
        DB db = null;
        try {
            db = new DB(true);
            final String script = getScriptSelect();
            final String id = Long.toString(arquivoId);
            String selecao = "ArquivoId = ?";
            List<Arquivo> list = Utils.getListDB(Arquivo.class, db.rawQuery(script, selecao, new
                    String[]{id}, null));
            return list != null && list.size()>0 ? list.get(0) : null;
        } catch (Exception e) {
            LOG.error("getById: " + Long.toString(arquivoId), e);
        } finally {
            if (db != null) {
                db.close();
            }
        }
        return null;
    }
    /**
     * Same lookup as getById, but on the Controle column.
     */
    public static Arquivo getByControleId(final String controle) {
        DB db = null;
        try {
            db = new DB(true);
            final String script = getScriptSelect();
            String selecao = "Controle = ?";
            List<Arquivo> list = Utils.getListDB(Arquivo.class, db.rawQuery(script, selecao, new
                    String[]{controle}, null));
            return list != null && list.size()>0 ? list.get(0) : null;
        } catch (Exception e) {
            LOG.error("getByControleId: " + controle, e);
        } finally {
            if (db != null) {
                db.close();
            }
        }
        return null;
    }
    public static byte[] getPackage(final byte[] binario, final int inicio, final int tamanho) {
        // Copies tamanho bytes starting at inicio, which gives one chunk of the kind counted by
        // getTotalPartes.
        return IOHelper.copyBytes(binario, inicio, tamanho);
    }
    /**
     * Verifica quantos pedaços são precisos para enviar o binário
     */
    public static int getTotalPartes(final int tamanhoPeacote, final int tamanhoBinario) {
        int resto = 0;
        int totalPartes = 0;
        // A zero-length binary needs no parts, and this return comes before any division.
        if (tamanhoBinario == 0) {
            return 0;
        }
        // For example, a packet of 1000 and a binary of 800 gives 1 part. A binary of 2500 gives
        // 2500/1000 = 2 with remainder 500, so the result is 3.
        if (tamanhoPeacote >= tamanhoBinario) {
            totalPartes = 1; // resta menor que o tamanho do peacote
        } else {
            totalPartes = tamanhoBinario / tamanhoPeacote;
            resto = tamanhoBinario % tamanhoPeacote;
        }
        if (resto > 0) {
            totalPartes+=1;
        }
        return totalPartes;
    }

    /**
     * Changes only the state and refreshes Atualizacao to now. Returns true when at least one row
     * changed. The DB is created before the try block, so failures reach the caller.
     */
    public static boolean update(final int id, final byte situacao) throws Exception {
        final ContentValues itens = new ContentValues();
        itens.put("Atualizacao", Utils.localTimeMillis());
        itens.put("SituacaoId", situacao);
        DB db = new DB();
        try {
            String arg = Integer.toString(id);
            return db.update2(getTableName(), itens, "ArquivoId = ?", new String[]{arg}) > 0;
        } finally {
            db.close();
        }
    }

    /**
     * The selection, its arguments and the ordering are passed through unchanged. Only the first
     * row is bound, and the cursor is closed here before returning.
     */
    public static Arquivo getFirst(final String selection, final String[] param, final String orderBy) {
        DB db = null;
        try {
            db = new DB(true);
            final String script = getScriptSelect();
            final Cursor cursor = db.rawQuery(script, selection, param, orderBy);
            Arquivo arquivo = null;
            if (cursor.moveToNext()) {
                arquivo = new Arquivo().binding(cursor);
            }
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            return arquivo;
        } catch (final Exception e) {
            LOG.error("getFirst " + orderBy, e);
        } finally {
            if (db != null) {
                db.close();
            }
        }
        return null;
    }

    /**
     * Returns true when one or more rows were removed. Any exception from the DB reaches the
     * caller.
     */
    public static boolean delete(final int id) throws Exception {
        String arg = Integer.toString(id);
        DB db = new DB();
        try {
            int row = db.delete2(getTableName(), "ArquivoId = ?", new String[]{arg});
            return row > 0;
        } finally {
            db.close();
        }
    }

    /**
     * Reads only the SituacaoId column. It returns -1 both when no row matches and when the query
     * fails, so callers cannot tell these cases apart.
     */
    public static byte getSituacao(String controle) {
        DB db = null;
        byte retorno = -1;
        try {
            db = new DB(true);
            final String script = getScriptSelectSituacao();
            String selecao = "Controle = ?";
            final Cursor cursor = db.rawQuery(script, selecao, new String[]{controle}, null);
            if (cursor.moveToNext()) {
                retorno = (byte) cursor.getInt(cursor.getColumnIndex("SituacaoId"));
            }
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        } catch (final Exception e) {
            LOG.error("getSituacao", e);
        } finally {
            if (db != null) {
                db.close();
            }
        }
        return retorno;
    }

}
