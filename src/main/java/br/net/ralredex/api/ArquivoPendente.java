package br.net.ralredex.api;

import android.content.ContentValues;
import android.database.Cursor;

import br.net.ralredex.api.db.DB;
import br.net.ralredex.api.slf4j.Logs;

import org.slf4j.Logger;

/**
 * Conteúdo binário de um Arquivo que ainda não foi enviado ao servidor (um por ArquivoId).
 */
public class ArquivoPendente {

    private static final Logger LOG = Logs.of(ArquivoPendente.class);

    public static final String TABLE = "ArquivoPendente";

    public static String getScriptCreateTable() {
        return "CREATE TABLE " + TABLE + " ("
                + "ArquivoPendenteId INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "ArquivoId INTEGER NOT NULL UNIQUE, "
                + "Controle VARCHAR(30), "
                + "Binario BLOB);";
    }

    /**
     * Grava (ou substitui) o binário do arquivo. Devolve o id da linha, ou -1 se falhar.
     */
    public static long insert(String controle, long arquivoId, byte[] binario) {
        DB db = null;
        try {
            ContentValues values = new ContentValues();
            values.put("ArquivoId", arquivoId);
            values.put("Controle", controle);
            values.put("Binario", binario);
            db = new DB();
            db.delete(TABLE, "ArquivoId = ?", new String[]{String.valueOf(arquivoId)});
            return db.insert(TABLE, null, values);
        } catch (Exception e) {
            LOG.error("insert: " + controle, e);
            return -1;
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }

    /**
     * Binário pendente do arquivo, ou null quando não há.
     */
    public static byte[] getBinario(long arquivoId) {
        DB db = null;
        try {
            db = new DB(true);
            Cursor c = db.query(TABLE, new String[]{"Binario"}, "ArquivoId = ?", new String[]{String.valueOf(arquivoId)});
            try {
                return c.moveToFirst() ? c.getBlob(0) : null;
            } finally {
                c.close();
            }
        } catch (Exception e) {
            LOG.error("getBinario: " + arquivoId, e);
            return null;
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }

    /**
     * Remove o binário depois do envio. True quando havia linha.
     */
    public static boolean delete(long arquivoId) {
        DB db = null;
        try {
            db = new DB();
            return db.delete(TABLE, "ArquivoId = ?", new String[]{String.valueOf(arquivoId)}) > 0;
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }
}
