package br.net.ralredex.api.db;

import android.database.sqlite.SQLiteDatabase;

import br.net.ralredex.api.ListaDefinicao;
import br.net.ralredex.api.slf4j.Logs;

import java.io.File;

import org.slf4j.Logger;

/**
 * Banco SQLite de uma lista baixada do servidor (um arquivo por lista e versão, ver
 * ListaDefinicao). Cada instância tem a sua conexão; close a fecha.
 */
public class DBLists extends DB {

	private static final Logger LOG = Logs.of(DBLists.class);

	public DBLists(String path, boolean readOnly) {
		super(SQLiteDatabase.openDatabase(path, null, readOnly ? SQLiteDatabase.OPEN_READONLY : SQLiteDatabase.OPEN_READWRITE));
	}

	public SQLiteDatabase getDB() {
		return database;
	}

	public SQLiteDatabase getSQLiteDatabase() {
		return database;
	}

	/**
	 * Banco da versão gravada da lista, só para leitura; null quando a lista não foi baixada.
	 */
	public static DBLists reader(int listId) {
		return abrir(listId, true);
	}

	public static DBLists writer(int listId) {
		return abrir(listId, false);
	}

	public static DBLists builder(int listId) {
		return abrir(listId, false);
	}

	private static DBLists abrir(int listId, boolean readOnly) {
		int versao = ListaDefinicao.getVersao(listId);
		if (versao < 0) {
			return null;
		}
		String path = ListaDefinicao.getDatabaseLocation(listId, versao);
		if (!new File(path).exists()) {
			return null;
		}
		try {
			return new DBLists(path, readOnly);
		} catch (Exception e) {
			LOG.error(path, e);
			return null;
		}
	}
}
