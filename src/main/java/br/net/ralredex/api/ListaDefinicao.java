package br.net.ralredex.api;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import br.net.ralredex.api.db.DB;
import br.net.ralredex.api.slf4j.Logs;
import br.net.ralredex.api.util.DirectoryManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;

/**
 * Arquivos dos bancos de listas baixados do servidor: LD{lista}_{versao}.db é o banco em uso e
 * LD{lista}_{versao}.merge a cópia base para as atualizações parciais. A versão em uso de cada
 * lista fica na tabela ListaDefinicao.
 */
public class ListaDefinicao {

    private static final Logger LOG = Logs.of(ListaDefinicao.class);

    public static final String TABLE = "ListaDefinicao";

    public static String getScriptCreateTable() {
        return "CREATE TABLE " + TABLE + " (ListaDefinicaoId INTEGER NOT NULL PRIMARY KEY, Versao INTEGER NOT NULL);";
    }

    private static String getPrefixo(int listId) {
        return "LD" + Integer.toString(listId) + "_";
    }

    public static String getDatabaseLocation(int listId, int versionId) {
        return DirectoryManager.getDatabaseLocation(getPrefixo(listId) + Integer.toString(versionId) + ".db");
    }

    public static String getDatabaseLocationForMerge(int listId, int versionId) {
        return DirectoryManager.getDatabaseLocation(getPrefixo(listId) + Integer.toString(versionId) + ".merge");
    }

    public static Uri getDatabaseFileLocation(int listId, int versionId) {
        return Uri.fromFile(new File(getDatabaseLocation(listId, versionId)));
    }

    /**
     * Grava a versão em uso da lista.
     */
    public static void save(int listId, int versionId) {
        DB db = null;
        try {
            ContentValues values = new ContentValues();
            values.put("ListaDefinicaoId", listId);
            values.put("Versao", versionId);
            db = new DB();
            if (db.update(TABLE, values, "ListaDefinicaoId = ?", new String[]{String.valueOf(listId)}) == 0) {
                db.insert(TABLE, null, values);
            }
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }

    /**
     * Versão em uso da lista, ou -1 quando ela ainda não foi baixada.
     */
    public static int getVersao(int listId) {
        DB db = null;
        try {
            db = new DB(true);
            Cursor c = db.query(TABLE, new String[]{"Versao"}, "ListaDefinicaoId = ?", new String[]{String.valueOf(listId)});
            try {
                return c.moveToFirst() ? c.getInt(0) : -1;
            } finally {
                c.close();
            }
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }

    /**
     * Apaga os bancos da lista que não são o da versão em uso.
     */
    public static void removeDatabaseObsolete(int listId) {
        String emUso = new File(getDatabaseLocation(listId, getVersao(listId))).getName();
        for (File f : arquivos(listId)) {
            String nome = f.getName();
            if (!nome.endsWith(".merge") && !nome.startsWith(emUso)) {
                apagar(f);
            }
        }
    }

    /**
     * Apaga as cópias base da lista que não são a da versão informada.
     */
    public static void removeDatabaseObsoleteMerge(int listId, int versionId) {
        String manter = new File(getDatabaseLocationForMerge(listId, versionId)).getName();
        for (File f : arquivos(listId)) {
            String nome = f.getName();
            if (nome.endsWith(".merge") && !nome.equals(manter)) {
                apagar(f);
            }
        }
    }

    private static File[] arquivos(final int listId) {
        File[] files = new File(DirectoryManager.getPathDatabase()).listFiles();
        if (files == null) {
            return new File[0];
        }
        List<File> lista = new ArrayList<>();
        for (File f : files) {
            if (f.getName().startsWith(getPrefixo(listId))) {
                lista.add(f);
            }
        }
        return lista.toArray(new File[0]);
    }

    private static void apagar(File f) {
        if (!f.delete()) {
            LOG.error("Não foi possível apagar " + f);
        }
    }
}
