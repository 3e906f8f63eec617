/*
 * Gives access to the app's SQLite file OSE.db for two uses: plain table queries for entity
 * classes, and named record stores. The named stores are rows of the Registro table tagged by
 * Nome. A DB built with a name reads and writes only rows with that Nome and gets ids from the
 * table's autoincrement key, so several stores share one table without seeing each other's rows.
 * Connections come from a helper cached per file path, which is rebuilt when the file has been
 * deleted. Instances from the public constructors share that connection and their close does
 * nothing; the protected constructor wraps a connection that close does close.
 */
package br.net.ralredex.api.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import br.net.ralredex.api.Arquivo;
import br.net.ralredex.api.ArquivoPendente;
import br.net.ralredex.api.DefinicaoProcesso;
import br.net.ralredex.api.ListaDefinicao;
import br.net.ralredex.api.Processo;
import br.net.ralredex.api.services.OSEController;
import br.net.ralredex.api.slf4j.Logs;
import br.net.ralredex.api.util.DirectoryManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;

/**
 * Banco SQLite do aplicativo (OSE.db). Traz as tabelas das entidades e os repositórios de
 * registros nomeados (DB(nome), DBSettings, DBWork), guardados na tabela Registro.
 * <p>
 * Os métodos insert, update e delete registram o erro e devolvem -1 ou 0; insert2, update2 e
 * delete2 deixam o erro seguir para quem chamou.
 */
public class DB {

	private static final Logger LOG = Logs.of(DB.class);

	public static final String DATABASE_NAME = "OSE.db";
	private static final int DATABASE_VERSION = 1;

	static final String TABLE_REGISTRO = "Registro";

	/**
	 * Uma conexão por arquivo, aberta uma vez e compartilhada por todas as instâncias.
	 */
	private static final Map<String, SQLiteOpenHelper> helpers = new HashMap<>();

	protected SQLiteDatabase database;
	protected String storeName;
	/**
	 * True means the connection belongs to the cached helper and must stay open after this
	 * instance is done.
	 */
	private boolean compartilhado;

	public DB() {
		this(false);
	}

	public DB(boolean readOnly) {
		SQLiteOpenHelper helper = getHelper();
		this.database = readOnly ? helper.getReadableDatabase() : helper.getWritableDatabase();
		this.compartilhado = true;
	}

	/**
	 * Repositório de registros com este nome.
	 */
	public DB(String storeName) {
		this(false);
		// storeName stays null for the other constructors, so the record methods are meant for a
		// DB built with a name.
		this.storeName = storeName;
	}

	/**
	 * Banco próprio (DBLists): close fecha a conexão.
	 */
	protected DB(SQLiteDatabase database) {
		this.database = database;
		this.compartilhado = false;
	}

	private static synchronized SQLiteOpenHelper getHelper() {
		String path = DirectoryManager.getDatabaseLocation(DATABASE_NAME);
		SQLiteOpenHelper helper = helpers.get(path);
		// If the database file was deleted, the cached helper is closed and replaced. The next
		// open then creates the file and its tables again through onCreate.
		if (helper != null && !new File(path).exists()) {
			helper.close();
			helper = null;
		}
		if (helper == null) {
			helper = new Helper(OSEController.getApplicationContext(), path);
			helpers.put(path, helper);
		}
		return helper;
	}

	/**
	 * Devolve o repositório se ele tiver algum registro, senão null.
	 */
	public static DB tryGetDb(String name) {
		DB db = new DB(name);
		// A store with no rows is closed and reported as null, so a caller can test for presence
		// and get the DB in one call.
		if (db.count() > 0) {
			return db;
		}
		db.close();
		return null;
	}

	public void close() {
		// A shared connection stays open for every other instance; only a connection from the
		// protected constructor is closed here.
		if (!compartilhado && database != null) {
			database.close();
		}
	}

	/* ---------- tabelas ---------- */

	public Cursor query(String table, String[] columns, String selection, String[] args) {
		return query(table, columns, selection, args, null);
	}

	public Cursor query(String table, String[] columns, String selection, String[] args, String orderBy) {
		return database.query(table, columns, selection, args, null, null, orderBy);
	}

	/**
	 * Acrescenta " where selection" e " order by orderBy" ao sql, quando informados.
	 */
	public Cursor rawQuery(String sql, String selection, String[] args, String orderBy) {
		// selection and orderBy are inserted as text and only args are bound, so values belong in
		// args behind ? placeholders.
		StringBuilder s = new StringBuilder(sql);
		if (selection != null) {
			s.append(" where ").append(selection);
		}
		if (orderBy != null) {
			s.append(" order by ").append(orderBy);
		}
		return database.rawQuery(s.toString(), args);
	}

	public Cursor rawQuery(String sql, String selection, String[] args) {
		return rawQuery(sql, selection, args, null);
	}

	public long insert(String table, String nullColumnHack, ContentValues values) {
		return database.insert(table, nullColumnHack, values);
	}

	public long insert2(String table, String nullColumnHack, ContentValues values) {
		return database.insertOrThrow(table, nullColumnHack, values);
	}

	public int update(String table, ContentValues values, String where, String[] args) {
		// A SQLException is logged and reported as 0 rows, the same result as a where clause that
		// matched nothing.
		try {
			return database.update(table, values, where, args);
		} catch (SQLException e) {
			LOG.error(table, e);
			return 0;
		}
	}

	public int update2(String table, ContentValues values, String where, String[] args) {
		return database.update(table, values, where, args);
	}

	public int delete(String table, String where, String[] args) {
		try {
			return database.delete(table, where, args);
		} catch (SQLException e) {
			LOG.error(table, e);
			return 0;
		}
	}

	public int delete2(String table, String where, String[] args) {
		return database.delete(table, where, args);
	}

	/* ---------- repositório de registros ---------- */

	/**
	 * Grava um novo registro e devolve o seu id (a partir de 1).
	 */
	public long addRecord(byte[] data) {
		ContentValues values = new ContentValues();
		values.put("Nome", storeName);
		values.put("Dados", data);
		// insertOrThrow makes a failed insert throw instead of returning -1, so any id this
		// returns belongs to a real row.
		return database.insertOrThrow(TABLE_REGISTRO, null, values);
	}

	/**
	 * Conteúdo do registro, ou null quando ele não existe ou não tem dados.
	 */
	public byte[] get(long recordId) {
		// Filtering on Nome as well as the id keeps one store from reading another store's row.
		Cursor c = database.query(TABLE_REGISTRO, new String[]{"Dados"}, "RegistroId = ? and Nome = ?",
				new String[]{String.valueOf(recordId), storeName}, null, null, null);
		try {
			return c.moveToFirst() ? c.getBlob(0) : null;
		} finally {
			c.close();
		}
	}

	public void updateRecord(long recordId, byte[] data) {
		ContentValues values = new ContentValues();
		values.put("Dados", data);
		// A missing id, or an id from another store, updates nothing and gives no sign of it.
		database.update(TABLE_REGISTRO, values, "RegistroId = ? and Nome = ?", new String[]{String.valueOf(recordId), storeName});
	}

	public void deleteRecord(long recordId) {
		database.delete(TABLE_REGISTRO, "RegistroId = ? and Nome = ?", new String[]{String.valueOf(recordId), storeName});
	}

	public RecordEnumeration enumerate() {
		List<Long> ids = new ArrayList<>();
		// Ids come back ascending, which is insertion order because the key autoincrements. The
		// list is built up front, so deleting records while walking it does not disturb it.
		Cursor c = database.query(TABLE_REGISTRO, new String[]{"RegistroId"}, "Nome = ?", new String[]{storeName}, null, null, "RegistroId");
		try {
			while (c.moveToNext()) {
				ids.add(c.getLong(0));
			}
		} finally {
			c.close();
		}
		return new RecordEnumeration(ids);
	}

	public int count() {
		// Like getSize and zap, this counts only rows whose Nome matches this store.
		return (int) longForQuery("select count(*) from " + TABLE_REGISTRO + " where Nome = ?");
	}

	/**
	 * Bytes ocupados pelos registros deste repositório.
	 */
	public int getSize() {
		// ifnull makes an empty store report 0 bytes instead of null.
		return (int) longForQuery("select ifnull(sum(length(Dados)), 0) from " + TABLE_REGISTRO + " where Nome = ?");
	}

	/**
	 * Bytes livres onde o banco está gravado.
	 */
	public int getSizeAvailable() {
		// The value is capped so a large free space fits the int result; 8 GiB free is reported as
		// 2,147,483,647.
		return (int) Math.min(Integer.MAX_VALUE, new File(database.getPath()).getParentFile().getUsableSpace());
	}

	/**
	 * Remove todos os registros deste repositório.
	 */
	public void zap() {
		database.delete(TABLE_REGISTRO, "Nome = ?", new String[]{storeName});
	}

	private long longForQuery(String sql) {
		Cursor c = database.rawQuery(sql, new String[]{storeName});
		try {
			return c.moveToFirst() ? c.getLong(0) : 0;
		} finally {
			c.close();
		}
	}

	/**
	 * Apaga o conteúdo de todas as tabelas do banco.
	 */
	static void apagarTudo() {
		SQLiteDatabase db = getHelper().getWritableDatabase();
		// Lists the app's own tables and leaves out SQLite's internal tables and android_metadata,
		// so only data is removed and the schema stays.
		Cursor c = db.rawQuery("select name from sqlite_master where type = 'table' and name not like 'sqlite_%' and name <> 'android_metadata'", null);
		List<String> tabelas = new ArrayList<>();
		try {
			while (c.moveToNext()) {
				tabelas.add(c.getString(0));
			}
		} finally {
			c.close();
		}
		// All deletes run in one transaction, so on an exception no table is emptied.
		db.beginTransaction();
		try {
			for (String tabela : tabelas) {
				db.delete(tabela, null, null);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	private static class Helper extends SQLiteOpenHelper {

		Helper(Context context, String path) {
			super(context, path, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Runs only when the database file is first created, including after it was deleted
			// and getHelper rebuilt the helper.
			db.execSQL(Processo.getScriptCreateTable());
			db.execSQL(DefinicaoProcesso.getScriptCreateTable());
			db.execSQL(Arquivo.getScriptCreateTable());
			db.execSQL(ArquivoPendente.getScriptCreateTable());
			db.execSQL(ListaDefinicao.getScriptCreateTable());
			db.execSQL("CREATE TABLE Lista (ListaItemId INTEGER NOT NULL, ListaDefinicaoId INTEGER NOT NULL, "
					+ "Descricao VARCHAR(255), Quantidade INTEGER, Extensao BLOB, Ativo INTEGER NOT NULL, "
					+ "PRIMARY KEY (ListaItemId, ListaDefinicaoId));");
			db.execSQL("CREATE TABLE ListaComplexa (ListaItemId INTEGER NOT NULL, ListaItemPaiId INTEGER NOT NULL, "
					+ "ListaDefinicaoId INTEGER NOT NULL, Descricao VARCHAR(255), Quantidade INTEGER, Extensao BLOB, "
					+ "Ativo INTEGER NOT NULL, PRIMARY KEY (ListaItemId, ListaItemPaiId, ListaDefinicaoId));");
			db.execSQL("CREATE TABLE " + TABLE_REGISTRO + " (RegistroId INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ "Nome VARCHAR(100) NOT NULL, Dados BLOB);");
			// Every named-store query filters by Nome, so this index serves all of them.
			db.execSQL("CREATE INDEX RegistroNome ON " + TABLE_REGISTRO + " (Nome);");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Só existe a versão 1.
		}
	}
}
