package br.net.ralredex.ecma.view.script;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;

import br.net.ralredex.api.db.DBLists;
import br.net.ralredex.api.slf4j.Logs;
import br.net.ralredex.api.util.BitmapManager;
import br.net.ralredex.api.util.Utils;
import br.net.ralredex.ecma.view.entity.ItemLine;
import br.net.ralredex.ecma.view.entity.ListaItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.mozilla.javascript.NativeObject;
import org.mozilla.javascript.ScriptableObject;
import org.slf4j.Logger;

/** Classe Broker (corretor) usado na linha de comando da Engine de Javascript do Criar Lista.
 * 
 * <p>
 *
 */
public class ListBroker {
	/** TAG de log padrão. */
	public static final String TAG=ListBroker.class.getSimpleName();

	/** Tipo de campo Inteiro BLOB/BYTE[]. */
	public static final byte FIELD_TYPE_BLOB=1;
	/** Tipo de campo Inteiro FLOAT. */
	public static final byte FIELD_TYPE_FLOAT=3;
	/** Tipo de campo Inteiro DOUBLE. */
	public static final byte FIELD_TYPE_DOUBLE=2;
	/** Tipo de campo Inteiro INT. */
	public static final byte FIELD_TYPE_INT=4;
	/** Tipo de campo Inteiro LONG. */
	public static final byte FIELD_TYPE_LONG=5;
	/** Tipo de campo Inteiro SHORT. */
	public static final byte FIELD_TYPE_SHORT=6;
	/** Tipo de campo Inteiro STRING. */
	public static final byte FIELD_TYPE_STRING=7;
	/** Tipo de campo Inteiro BOOLEAN. */
	public static final byte FIELD_TYPE_BOOLEAN=8;

	/** Tipo de campo Inteiro NULL no SQLite. */
	public static final byte SQLITE_FIELD_TYPE_NULL=Cursor.FIELD_TYPE_NULL;
	/** Tipo de campo Inteiro INTEGER no SQLite. */
	public static final byte SQLITE_FIELD_TYPE_INTEGER=Cursor.FIELD_TYPE_INTEGER;
	/** Tipo de campo Inteiro FLOAT no SQLite. */
	public static final byte SQLITE_FIELD_TYPE_FLOAT=Cursor.FIELD_TYPE_FLOAT;
	/** Tipo de campo Inteiro STRING no SQLite. */
	public static final byte SQLITE_FIELD_TYPE_STRING=Cursor.FIELD_TYPE_STRING;
	/** Tipo de campo Inteiro BLOB no SQLite. */
	public static final byte SQLITE_FIELD_TYPE_BLOB=Cursor.FIELD_TYPE_BLOB;

	private static final Logger LOG=Logs.of(ListBroker.class);

	/** Nome da tabela do Broker quando conectado a uma tabela do SQLite. */
	private String tableName=null;
	/**
	 * Query source used by the converters' rawQuery and getFirstSQL, and by query when tableName
	 * is null.
	 */
	private String sql;
	private String[] fields;
	/**
	 * Parallel to fields: fieldTypes[i] is the FIELD_TYPE_* code for fields[i], so both arrays
	 * must have the same length and order wherever fields is set.
	 */
	private byte[] fieldTypes;
	private DBLists db;
	/** Conversor de resultados para objetos Javascript, genéricos, com todos os campos. */
	public ConvertToJS js;
	/** Conversor de resultados para listas de ListaItem. */
	public ConvertToListaItem item;
	/** Conversor de resultados para listas de ItemLine. */
	public ConvertToItemLine line;

	public ListBroker(DBLists db) {
		this.db=db;

		// Each converter keeps a reference to this broker and reads its current table, sql, fields
		// and fieldTypes on every call, so later setter calls affect them too.
		this.js=new ConvertToJS(this);
		this.item=new ConvertToListaItem(this);
		this.line=new ConvertToItemLine(this);
	}

	public ListBroker(DBLists db, String tableName, String[] fields, byte[] fieldTypes) {
		this.db=db;
		this.tableName=tableName;
		this.fields=fields;
		this.fieldTypes=fieldTypes;

		this.js=new ConvertToJS(this);
		this.item=new ConvertToListaItem(this);
		this.line=new ConvertToItemLine(this);
	}

	public DBLists getDB() {
		return this.db;
	}

	/**
	 * Returns null when the broker was built without a database.
	 */
	public SQLiteDatabase getSQLiteDatabase() {
		if (this.db!=null) {
			return this.db.getSQLiteDatabase();
		}
		return null;
	}

	/**
	 * Returns null when DBLists.builder cannot provide a database, so callers must check before
	 * use.
	 */
	public static ListBroker builder(int tipoDB, String tableName, String[] fields, byte[] fieldTypes) {
		DBLists db=DBLists.builder(tipoDB);
		if (db==null) {
			return null;
		}
		return new ListBroker(db, tableName, fields, fieldTypes);
	}

	public static ListBroker reader(int tipoDB) {
		DBLists db=DBLists.reader(tipoDB);
		if (db==null) {
			return null;
		}
		return new ListBroker(db);
	}

	public static ListBroker writer(int tipoDB) {
		DBLists db=DBLists.writer(tipoDB);
		if (db==null) {
			return null;
		}
		return new ListBroker(db);
	}

	/**
	 * Same as reader: a broker with no table or fields configured.
	 */
	public static ListBroker builder(int tipoDB) {
		return reader(tipoDB);
	}

	public ListBroker setSQL(String sql) {
		this.sql=sql;
		return this;
	}

	public ListBroker setTableName(String tableName) {
		this.tableName=tableName;
		return this;
	}

	public ListBroker setFields(String[] fields) {
		this.fields=fields;
		return this;
	}

	public ListBroker setFieldTypes(byte[] fieldTypes) {
		this.fieldTypes=fieldTypes;
		return this;
	}

	/** Função genérica para obter todo o cursor de maneira genérica e reflexiva.
	 * 
	 * @param c
	 * @return
	 */
	public static NativeObject reflectionBinding(Cursor c) {
		NativeObject value=new NativeObject();

		for (int i=0;i<c.getColumnCount();i++) {
			// Attribute 0 leaves the property writable, enumerable and configurable, so scripts
			// can change or delete it.
			value.defineProperty(c.getColumnName(i), getValueAuto(c, i), 0);
		}

		return value;
	}

	public NativeObject binding(Cursor c) {
		NativeObject value=new NativeObject();

		// Without configured fields, every cursor column is copied and auto-typed. With fields,
		// only listed fields present in the cursor are copied, each read with its fieldTypes
		// entry.
		if (this.fields==null) {
			for (int i=0;i<c.getColumnCount();i++) {
				value.defineProperty(c.getColumnName(i), getValueAuto(c, i), 0);
			}
		} else {
			int columnIndex=-1;
			for (int i=0;i<this.fields.length;i++) {
				columnIndex=c.getColumnIndex(this.fields[i]);

				if (columnIndex>-1) {
					value.defineProperty(this.fields[i], getValue(c, columnIndex, this.fieldTypes[i]), 0);
				}
			}
		}

		return value;
	}

	public String getTableName() {
		return this.tableName;
	}

	public static Object getValue(Cursor c, String name, byte fieldType) {
		return getValue(c, c.getColumnIndex(name), fieldType);
	}

	public static Object getValue(Cursor c, int columnIndex, byte fieldType) {
		Object retorno=null;

		switch (fieldType) {
			case FIELD_TYPE_SHORT:
				retorno=c.getShort(columnIndex);
				break;
			case FIELD_TYPE_LONG:
				retorno=c.getLong(columnIndex);
				break;
			case FIELD_TYPE_INT:
				retorno=c.getInt(columnIndex);
				break;
			case FIELD_TYPE_FLOAT:
				retorno=c.getFloat(columnIndex);
				break;
			case FIELD_TYPE_DOUBLE:
				retorno=c.getDouble(columnIndex);
				break;
			case FIELD_TYPE_BLOB:
				retorno=c.getBlob(columnIndex);
				break;
			case FIELD_TYPE_STRING:
				retorno=c.getString(columnIndex);
				break;
			case FIELD_TYPE_BOOLEAN:
				// Only exactly 1 counts as true; 2 or -1 read back as false, although
				// convertToContentValues stores any positive number as true.
				retorno=c.getInt(columnIndex)==1?true:false;
				break;
		}

		// An unknown fieldType code matches no case and yields null without touching the cursor.
		return retorno;
	}

	public static Object getValueAuto(Cursor c, int columnIndex) {
		Object retorno=null;

		switch (c.getType(columnIndex)) {
			case SQLITE_FIELD_TYPE_NULL:
				// getString on a NULL column returns null, so NULL maps to a Java null.
				retorno=c.getString(columnIndex);
				break;
			case SQLITE_FIELD_TYPE_INTEGER:
				// Every SQLite INTEGER comes back as a Long, so scripts always see 64-bit values
				// here, regardless of the declared column size.
				retorno=c.getLong(columnIndex);
				break;
			case SQLITE_FIELD_TYPE_FLOAT:
				retorno=c.getDouble(columnIndex);
				break;
			case SQLITE_FIELD_TYPE_STRING:
				retorno=c.getString(columnIndex);
				break;
			case SQLITE_FIELD_TYPE_BLOB:
				retorno=c.getBlob(columnIndex);
				break;
		}

		return retorno;
	}

	/**
	 * 
	 * <p>
	 * @param where Objeto com os valores a atualizar.
	 * @return
	 */
	public boolean update(final ScriptableObject where) {
		return update(where, null, null);
	}

	/**
	 * 
	 * <p>
	 * @param where Objeto com os valores a atualizar.
	 * @return
	 */
	public boolean update2(final ScriptableObject where) {
		return update2(where, null, null);
	}

	/**
	 * 
	 * <p>
	 * @param where
	 * @param whereClause
	 * @param args
	 * @return
	 */
	public boolean update(final ScriptableObject where, String whereClause, String[] args) {
		ContentValues values=convertToContentValues(where);
		// True only when at least one row was changed.
		return getDB().update(this.tableName, values, whereClause, args)>0;
	}

	/**
	 * 
	 * <p>
	 * @param where
	 * @param whereClause
	 * @param args
	 * @return
	 */
	public boolean update2(final ScriptableObject where, String whereClause, String[] args) {
		ContentValues values=convertToContentValues(where);
		return getDB().update2(this.tableName, values, whereClause, args)>0;
	}

	/**
	 * Atualiza um campo BLOB com uma imagem em forma de BYTE[].
	 * <p>
	 * @param field nome do campo
	 * @param bmp bitmap da imagem
	 * @param where cláusula de selecão
	 * @param whereArgs argumentos de parâmetros da cláusula de seleção
	 * @return
	 */
	public boolean updateBitmap(String field, Bitmap bmp, String where, String[] whereArgs) {
		// The bitmap is stored as PNG bytes at quality 100 through the byte[] overload of
		// updateBlob.
		return updateBlob(field, BitmapManager.processPicturePNG(bmp, 100), where, whereArgs);
	}

	/**
	 * Atualiza um campo BLOB com uma String.
	 * <p>
	 * @param field nome do campo
	 * @param value conteúdo do campo
	 * @param where cláusula de seleão
	 * @param whereArgs argumentos de parâmetros da cláusula de seleção
	 * @return
	 */
	public boolean updateBlob(String field, String value, String where, String[] whereArgs) {
		ContentValues values=new ContentValues();
		values.put(field, value);

		return getDB().update(this.tableName, values, where, whereArgs)>0;
	}

	/**
	 * Atualiza um campo BLOB com o conteúdo.
	 * <p>
	 * @param field
	 * @param value
	 * @param where
	 * @param whereArgs
	 * @return retorna true se for modificado um ou mais registros
	 */
	public boolean updateBlob(String field, byte[] value, String where, String[] whereArgs) {
		ContentValues values=new ContentValues();
		values.put(field, value);

		return getDB().update(this.tableName, values, where, whereArgs)>0;
	}

	/**
	 * Atualiza um campo de Texto (String).
	 * <p>
	 * @param field
	 * @param value
	 * @param where
	 * @param whereArgs
	 * @return retorna true se for modificado um ou mais registros
	 */
	public boolean updateText(String field, String value, String where, String[] whereArgs) {
		ContentValues values=new ContentValues();
		values.put(field, value);

		return getDB().update(this.tableName, values, where, whereArgs)>0;
	}

	/**
	 * Tenta atualizar o registro de acordo com a cláusula WHERE; se nenhum registro for alterado, insere o objeto como novo registro.
	 * <p>
	 * @param obj
	 * @param where
	 * @param whereArgs
	 * @return
	 */
	public boolean updateOrInsert(final ScriptableObject obj, String where, String[] whereArgs) {
		// Falls back to insert only when update changed zero rows. Insert counts as success only
		// for a result above 0.
		boolean sucesso=update(obj, where, whereArgs);

		if (!sucesso) {
			sucesso=insert(obj)>0;
		}

		return sucesso;
	}

	/** Recupera um valor mapeado Bitmap de uma tabela do SQLite através do valor de uma cláusula WHERE. */
	public Bitmap getBitmap(String field, String where, String[] arg) {
		Bitmap bitmap=null;

		Cursor c=getDB().query(this.tableName, new String[] {field}, where, arg);
		// Only the first matching row is used. A null cursor, no row or a NULL blob all give null.
		if (c!=null&&c.moveToNext()) {
			byte[] data=c.getBlob(c.getColumnIndex(field));

			if (data!=null) {
				bitmap=BitmapManager.load(data);
			}
		}
		if (c!=null) {
			c.close();
		}

		return bitmap;
	}

	/** Recupera um valor mapeado de String (Texto) de uma tabela do SQLite através do valor de uma cláusula WHERE. */
	public String getBlobToString(String field, String selection, String[] selectionArgs) {
		String text=null;

		byte[] blob=getBlob(field, selection, selectionArgs);
		if (blob!=null) {
			// Bytes are decoded with the platform default charset, which is UTF-8 on Android.
			text=new String(blob);
		}

		return text;
	}

	/** Recupera um valor mapeado BLOB de uma tabela do SQLite através do valor de uma cláusula WHERE. */
	public byte[] getBlob(String field, String selection, String[] arg) {
		Cursor c=getDB().query(this.tableName, new String[] {field}, selection, arg);
		try {
			// Returns the first matching row's bytes, or null when nothing matches or the stored value
			// is NULL.
			if (c!=null&&c.moveToNext()) {
				return c.getBlob(c.getColumnIndex(field));
			}
			return null;
		} finally {
			if (c!=null) {
				c.close();
			}
		}
	}

	/**
	 * Obtem diretamente da fonte a consulta, os argumentos inseridos são inseridos na sequência em que aparecem na sequência SQL, sempre como texto (String).
	 *
	 * <p>
	 * @param sql
	 * @param args
	 * @return
	 * @throws Exception
	 */
	public Cursor rawQuery(String sql, String selection, String[] args, String orderBy) throws Exception {
		return getDB().rawQuery(sql, selection, args, orderBy);
	}

	/** Obtem diretamente do banco a sequência SQL
	 * <p>
	 * @param selection
	 * @param selectionArgs
	 * @return
	 */
	public Cursor where(String selection, String[] selectionArgs) throws Exception {
		return query(selection, selectionArgs, null);
	}

	/** Obtem diretamente do banco a sequência SQL
	 * <p>
	 * @param selection
	 * @param selectionArgs
	 * @param orderBy
	 * @return
	 */
	public Cursor where(String selection, String[] selectionArgs, String orderBy) throws Exception {
		return query(selection, selectionArgs, orderBy);
	}

	/** Obtem todos os campos armazenados em uma sequência SQL */
	public Cursor getAll() throws Exception {
		return query(null, null, null);
	}

	/** Obtem todos os campos armazenados em uma sequência SQL */
	public Cursor getAll(String orderBy) throws Exception {
		return query(null, null, orderBy);
	}

	/**
	 * Obtem todos os campos armazenados em uma sequência SQL
	 * <p>
	 * @param where
	 * @param whereArgs
	 * @param orderBy
	 * @return
	 * @throws Exception
	 */
	public Cursor query(String where, String[] whereArgs, String orderBy) throws Exception {
		// tableName takes priority. sql is only used when no table is set, and if both are null a
		// null SQL string is passed to rawQuery.
		if (this.tableName!=null) {
			return getDB().query(this.tableName, this.fields, where, whereArgs, orderBy);
		} else {
			return getDB().rawQuery(this.sql, where, whereArgs, orderBy);
		}
	}

	/** Recupera um valor mapeado String de uma tabela do SQLite através do valor de uma cláusula WHERE. */
	public String getText(String field, String selection, String[] selectionArgs) {
		Cursor c=getDB().query(this.tableName, new String[] {field}, selection, selectionArgs);
		try {
			if (c!=null&&c.moveToNext()) {
				// Returns the first matching row's text, or null when nothing matches or the column is
				// NULL.
				return c.getString(c.getColumnIndex(field));
			}
			return null;
		} finally {
			if (c!=null) {
				c.close();
			}
		}
	}

	/**
	 * Remove os registros que atendem à cláusula WHERE.
	 *
	 * <p>
	 * @param where
	 * @param whereParams
	 * @return retorna true se for removido um ou mais registros
	 */
	public boolean delete(String where, String[] whereParams) {
		// True only when at least one row was removed.
		return getDB().delete(this.tableName, where, whereParams)>0;
	}

	/**
	 * Remove os registros que atendem à cláusula WHERE, através de delete2 do banco.
	 *
	 * <p>
	 * @param where
	 * @param whereParams
	 * @return retorna true se for removido um ou mais registros
	 */
	public boolean delete2(String where, String[] whereParams) {
		return getDB().delete2(this.tableName, where, whereParams)>0;
	}

	/** Insere um novo registro.
	 * <p>
	 * @param obj
	 * @return
	 */
	public long insert(final ScriptableObject obj) {
		ContentValues values=convertToContentValues(obj);
		// Returns the value from DBLists.insert; callers such as updateOrInsert treat only
		// positive results as success.
		return getDB().insert(this.tableName, null, values);
	}

	/** Insere um novo registro através de insert2 do banco.
	 * <p>
	 * @param obj
	 * @return
	 */
	public long insert2(final ScriptableObject obj) {
		ContentValues values=convertToContentValues(obj);
		return getDB().insert2(this.tableName, null, values);
	}

	/**
	 * Converte os campos configurados do objeto em ContentValues, conforme o tipo de cada campo.
	 * <p>
	 * @param obj
	 * @return
	 */
	public ContentValues convertToContentValues(final ScriptableObject obj) {
		ContentValues values=new ContentValues();
		Object objItem=null;
		byte fieldType;

		// The argument must be a NativeObject; any other ScriptableObject throws
		// ClassCastException here.
		NativeObject nativeObject=(NativeObject)obj;

		String k="";

		// Requires fields and fieldTypes to be set and parallel. Only configured fields are
		// copied, and a field the object lacks is skipped, so an update leaves that column as it
		// was.
		for (int i=0;i<this.fields.length;i++) {
			fieldType=this.fieldTypes[i];
			k=this.fields[i];
			if (!nativeObject.containsKey(k)) {
				continue;
			}
			objItem=obj.get(k);

			switch (fieldType) {
				case FIELD_TYPE_SHORT:
					// Numbers go through Double first and are then truncated, so "7.8" stores 7
					// and "-7.8" stores -7. Text that does not parse throws NumberFormatException.
					// A value Utils.nullOrEmptyObject accepts is stored as 0, not as NULL.
					values.put(k, Double.valueOf(Utils.nullOrEmptyObject(objItem)?0:Double.parseDouble(objItem.toString())).shortValue());
					break;
				case FIELD_TYPE_LONG:
					values.put(k, Double.valueOf(Utils.nullOrEmptyObject(objItem)?0:Double.parseDouble(objItem.toString())).longValue());
					break;
				case FIELD_TYPE_INT:
					// Double.intValue saturates, so "3e10" stores Integer.MAX_VALUE (2147483647)
					// instead of wrapping.
					values.put(k, Double.valueOf(Utils.nullOrEmptyObject(objItem)?0:Double.parseDouble(objItem.toString())).intValue());
					break;
				case FIELD_TYPE_FLOAT:
					values.put(k, (float)(Utils.nullOrEmptyObject(objItem)?0:Double.parseDouble(objItem.toString())));
					break;
				case FIELD_TYPE_DOUBLE:
					values.put(k, Utils.nullOrEmptyObject(objItem)?0:Double.parseDouble(objItem.toString()));
					break;
				case FIELD_TYPE_BLOB:
					// The value must already be a byte[]; anything else throws ClassCastException.
					// A null stays null.
					values.put(k, (byte[])objItem);
					break;
				case FIELD_TYPE_STRING:
					// A null value is put as a null String, which ContentValues stores as SQL
					// NULL; other values use their toString.
					values.put(k, objItem!=null?objItem.toString():null);
					break;
				case FIELD_TYPE_BOOLEAN:
					boolean bol=false;
					// Boolean rule: "true" in any case gives true and "false" gives false. Any
					// other text is parsed as a number, so "2" and "0.5" give true, while "0",
					// "-1" and "yes" give false. An empty value gives false.
					if (!Utils.nullOrEmptyObject(objItem)) {
						String text=objItem.toString();
						if (text.toLowerCase().equals("true")) {
							bol=true;
						} else if (!text.toLowerCase().equals("false")) {
							// Valores numéricos positivos contam como verdadeiro; texto inválido como falso
							try {
								bol=Double.parseDouble(text)>0;
							} catch (Exception e) {
								bol=false;
							}
						}
					}
					values.put(k, bol);
					break;
			}
		}

		return values;
	}

	/**
	 * Conversor de resultados para objetos Javascript (NativeObject)
	 */
	public class ConvertToJS {
		private ListBroker broker;

		public ConvertToJS(ListBroker broker) {
			this.broker=broker;
		}

		public NativeObject[] rawQuery() throws Exception {
			return rawQuery(null, null);
		}

		/** Busca diretamente no banco de dados de maneira "crua" uma instrução de consulta SQL.
		 * 
		 * <p>
		 * @param selection
		 * @param selectionArgs
		 * @return
		 * @throws Exception 
		 */
		public NativeObject[] rawQuery(String selection, String[] selectionArgs) throws Exception {
			return rawQuery(selection, selectionArgs, null);
		}

		public NativeObject[] rawQuery(String selection, String[] selectionArgs, String orderBy) throws Exception {
			NativeObject[] retorno=null;

			Cursor c=null;
			try {
				// Uses the broker's sql, ignoring tableName.
				c=this.broker.getDB().rawQuery(this.broker.sql, selection, selectionArgs, orderBy);
				retorno=scriptableObjectBinding(c);
			} catch (Exception ex) {
				throw ex;
			} finally {
				// The cursor is closed even when binding throws, so no cursor stays open after the
				// call.
				if (c!=null&&!c.isClosed()) {
					c.close();
					c=null;
				}
			}

			return retorno;
		}

		/** Busca diretamente no banco de dados de maneira "crua" uma instrução de consulta SQL.
		 * 
		 * <p>
		 * @param sql
		 * @param selection
		 * @param selectionArgs
		 * @return
		 * @throws Exception 
		 */
		public NativeObject[] rawQuery(String sql, String selection, String[] selectionArgs) throws Exception {
			return rawQuery(sql, selection, selectionArgs, null);
		}

		/** Busca diretamente no banco de dados de maneira "crua" uma instrução de consulta SQL.
		 * 
		 * <p>
		 * @param sql
		 * @param selection
		 * @param selectionArgs
		 * @return
		 * @throws Exception 
		 */
		public NativeObject[] rawQuery(String sql, String selection, String[] selectionArgs, String sortOrder) throws Exception {
			NativeObject[] retorno=null;

			Cursor c=null;
			try {
				// The SQL passed in is used instead of the broker's sql.
				c=this.broker.getDB().rawQuery(sql, selection, selectionArgs, sortOrder);
				retorno=scriptableObjectBinding(c);
			} catch (Exception ex) {
				throw ex;
			} finally {
				if (c!=null&&!c.isClosed()) {
					c.close();
					c=null;
				}
			}

			return retorno;
		}

		/** Obtem todos os campos armazenados em uma sequência SQL, sem ordená-los. */
		public NativeObject[] query(String selection, String[] selectionArgs) throws Exception {
			return query(selection, selectionArgs, null);
		}

		/** Obtem todos os campos armazenados em uma sequência SQL.
		 * 
		 * <p>
		 * @param selection
		 * @param selectionArgs
		 * @param orderBy
		 * @return
		 * @throws Exception 
		 */
		public NativeObject[] query(String selection, String[] selectionArgs, String orderBy) throws Exception {
			NativeObject[] retorno=null;

			Cursor c=null;
			try {
				if (this.broker.tableName!=null) {
					c=this.broker.getDB().query(this.broker.tableName, this.broker.fields, selection, selectionArgs, orderBy);
				} else {
					c=this.broker.getDB().rawQuery(this.broker.sql, selection, selectionArgs, orderBy);
				}
				retorno=scriptableObjectBinding(c);
			} catch (Exception ex) {

				throw ex;
			} finally {
				if (c!=null&&!c.isClosed()) {
					c.close();
					c=null;
				}
			}

			return retorno;
		}

		/** Retorna um objeto ScriptableObjecto de uma busca de uma única linha.
		 * 
		 * <p>
		 * @return
		 */
		public NativeObject getFirst() throws Exception {
			return getFirst(null, null, null);
		}

		/** Retorna um objeto ScriptableObjecto de uma busca de uma única linha.
		 * 
		 * <p>
		 * @param selection
		 * @param selectionArgs
		 * @return
		 * @throws Exception 
		 */
		public NativeObject getFirst(String selection, String[] args) throws Exception {
			return getFirst(selection, args, null);
		}

		/** Retorna um objeto ScriptableObjecto de uma busca de uma única linha.
		 * 
		 * <p>
		 * @param selection
		 * @param args
		 * @param sortOrder
		 * @return
		 * @throws Exception 
		 */
		public NativeObject getFirst(String selection, String[] args, String sortOrder) throws Exception {
			// Here sql wins over tableName, which is the reverse of query and getAll, where
			// tableName wins. With both set, getFirst and getAll can read from different sources.
			if (this.broker.sql!=null) {
				return getFirstSQL(selection, args, sortOrder);
			} else if (this.broker.tableName!=null) {
				return getFirstTable(selection, args, sortOrder);
			}
			return null;
		}

		/** Retorna um objeto ScriptableObjecto de uma busca de uma única linha por instrução de seleção. */
		public NativeObject getFirstSQL() throws Exception {
			return getFirstSQL(null, null, null);
		}

		/** Retorna um objeto ScriptableObjecto de uma busca de uma única linha de uma tabela existente. */
		public NativeObject getFirstTable() throws Exception {
			return getFirstTable(null, null, null);
		}

		/** Retorna um objeto ScriptableObjecto de uma busca de uma única linha por instrução de seleção.
		 * 
		 * <p>
		 * @param selection
		 * @param args
		 * @return
		 * @throws Exception 
		 */
		public NativeObject getFirstSQL(String selection, String[] args) throws Exception {
			return getFirstSQL(selection, args, null);
		}

		/** Retorna um objeto ScriptableObjecto de uma busca de uma única linha por instrução de seleção.
		 * 
		 * <p>
		 * @param selection
		 * @param args
		 * @param sortOrder
		 * @return
		 * @throws Exception 
		 */
		public NativeObject getFirstSQL(String selection, String[] args, String sortOrder) throws Exception {
			NativeObject retorno=null;

			Cursor c=null;
			try {
				c=this.broker.getDB().rawQuery(this.broker.sql, selection, args, sortOrder);
				// Only the first row is bound; the rest of the cursor is left unread before it is
				// closed.
				NativeObject[] lista=scriptableObjectBinding(c, true);
				if (lista!=null&&lista.length>0) {
					retorno=lista[0];
				}
			} catch (Exception ex) {
				throw ex;
			} finally {
				if (c!=null&&!c.isClosed()) {
					c.close();
					c=null;
				}
			}

			return retorno;
		}

		/** Retorna um objeto ScriptableObjecto de uma busca de uma única linha de uma tabela existente.
		 * 
		 * <p>
		 * @param selection
		 * @param selectionArgs
		 * @return
		 * @throws Exception 
		 */
		public NativeObject getFirstTable(String selection, String[] args) throws Exception {
			return getFirstTable(selection, args, null);
		}

		/** Retorna um objeto ScriptableObjecto de uma busca de uma única linha de uma tabela existente.
		 * 
		 * <p>
		 * @param selection
		 * @param args
		 * @param sortOrder
		 * @return
		 * @throws Exception 
		 */
		public NativeObject getFirstTable(String selection, String[] args, String sortOrder) throws Exception {
			NativeObject retorno=null;

			Cursor c=null;
			try {
				c=this.broker.getDB().query(this.broker.tableName, this.broker.fields, selection, args, sortOrder);
				NativeObject[] lista=scriptableObjectBinding(c, true);
				if (lista!=null&&lista.length>0) {
					retorno=lista[0];
				}
			} catch (Exception ex) {
				throw ex;
			} finally {
				if (c!=null&&!c.isClosed()) {
					c.close();
					c=null;
				}
			}

			return retorno;
		}

		/** Obtem diretamente do banco a sequência SQL */
		public NativeObject[] where(String selection, String[] selectionArgs) throws Exception {
			return where(selection, selectionArgs, null);
		}

		/** Obtem diretamente do banco a sequência SQL */
		public NativeObject[] where(String selection, String[] selectionArgs, String orderBy) throws Exception {
			return query(selection, selectionArgs, orderBy);
		}

		/** Obtem todos os campos armazenados em uma sequência SQL, sem ordená-los.
		 * <p>
		 * @return 
		 */
		public NativeObject[] getAll() throws Exception {
			return getAll(null);
		}

		/** Obtem todos os campos armazenados em uma sequência SQL, ordenado por uma chave de ordenação (campo).
		 * 
		 * <p>
		 * @param orderBy
		 * @return
		 * @throws Exception 
		 */
		public NativeObject[] getAll(String orderBy) throws Exception {
			NativeObject[] retorno=null;

			Cursor c=null;
			try {
				if (this.broker.tableName!=null) {
					c=this.broker.getDB().query(this.broker.tableName, this.broker.fields, null, null, orderBy);
				} else {
					c=this.broker.getDB().rawQuery(this.broker.sql, null, null, orderBy);
				}
				retorno=scriptableObjectBinding(c);
			} catch (Exception ex) {

				throw ex;
			} finally {
				if (c!=null&&!c.isClosed()) {
					c.close();
					c=null;
				}
			}

			return retorno;
		}

		private NativeObject[] scriptableObjectBinding(Cursor c) {
			return scriptableObjectBinding(c, false);
		}

		/**
		 * A null cursor yields null and an empty cursor yields a zero-length array. With unico
		 * set, reading stops after the first row.
		 */
		private NativeObject[] scriptableObjectBinding(Cursor c, boolean unico) {
			NativeObject[] retorno=null;

			if (c!=null) {
				List<NativeObject> lista=new ArrayList<NativeObject>();
				while (c.moveToNext()) {
					NativeObject item=binding(c);
					lista.add(item);
					if (unico) {
						break;
					}
				}

				retorno=lista.toArray(new NativeObject[lista.size()]);
			}

			return retorno;
		}

		/**
		 * <p>
		 * @param c
		 * @return
		 */
		public NativeObject binding(Cursor c) {
			NativeObject value=new NativeObject();

			if (this.broker.fields==null) {
				for (int i=0;i<c.getColumnCount();i++) {
					value.defineProperty(c.getColumnName(i), getValueAuto(c, i), 0);
				}
			} else {
				int index=-1;
				for (int i=0;i<this.broker.fields.length;i++) {
					index=c.getColumnIndex(this.broker.fields[i]);

					if (index>-1) {
						// fieldTypes is the enclosing ListBroker's field. It matches broker.fields
						// because the constructors always pass their own instance as broker.
						value.defineProperty(this.broker.fields[i], getValue(c, index, fieldTypes[i]), 0);
					}
				}
			}

			return value;
		}
	}

	/**
	 *
	 * <p>
	 */
	public class ConvertToListaItem {
		private ListBroker broker;

		public ConvertToListaItem(ListBroker broker) {
			this.broker=broker;
		}

		/** Obtem diretamente do banco a sequência SQL */
		public List<ListaItem> where(String selection, String[] selectionArgs, final String key_attrib, final String value_attrib) throws Exception {
			return query(selection, selectionArgs, key_attrib, value_attrib);
		}

		public List<ListaItem> getAll(final String key_attrib, final String value_attrib) throws Exception {
			return where(null, null, key_attrib, value_attrib);
		}

		/** Obtem todos os campos armazenados em uma sequência SQL */
		public List<ListaItem> query(String selection, String[] selectionArgs, final String key_attrib, final String value_attrib) throws Exception {
			List<ListaItem> retorno=null;

			Cursor c=null;
			try {
				// Always reads from tableName, without any ordering.
				c=this.broker.getDB().query(this.broker.tableName, this.broker.fields, selection, selectionArgs);
				retorno=listaItemBinding(c, key_attrib, value_attrib);
			} catch (Exception ex) {

				throw ex;
			} finally {
				if (c!=null&&!c.isClosed()) {
					c.close();
					c=null;
				}
			}

			return retorno;
		}

		/** Obtem diretamente do banco a sequência SQL
		 * 
		 * @param sql
		 * @param selection
		 * @param selectionArgs
		 * @param key_attrib
		 * @param value_attrib
		 * @return 
		 */
		public List<ListaItem> rawQuery(String sql, String selection, String[] selectionArgs, final String key_attrib, final String value_attrib) throws Exception {
			List<ListaItem> retorno=null;

			Cursor c=null;
			try {
				// The SQL passed in is used instead of the broker's sql, but rows are still mapped
				// through broker.fields.
				c=this.broker.getDB().rawQuery(sql, selection, selectionArgs);
				retorno=listaItemBinding(c, key_attrib, value_attrib);
			} catch (Exception ex) {
				throw ex;
			} finally {
				if (c!=null&&!c.isClosed()) {
					c.close();
					c=null;
				}
			}

			return retorno;
		}

		/** Converte as linhas do cursor em itens ListaItem.
		 * 
		 * @param c
		 * @param key_attrib
		 * @param value_attrib
		 * @return 
		 */
		private List<ListaItem> listaItemBinding(Cursor c, final String key_attrib, final String value_attrib) {
			List<ListaItem> retorno=new ArrayList<ListaItem>();
			ListaItem item=null;
			HashMap<String, Object> item_brute=null;

			while (c.moveToNext()) {
				item_brute=new HashMap<>();

				int index=-1;
				// Requires broker.fields to be set and parallel to fieldTypes. Fields whose column
				// is absent from the cursor are left out of the row map.
				for (int i=0;i<this.broker.fields.length;i++) {
					index=c.getColumnIndex(this.broker.fields[i]);

					if (index>-1) {
						item_brute.put(this.broker.fields[i], getValue(c, index, fieldTypes[i]));
					}
				}

				// The key must read back as text of a whole number. A Long 5 becomes "5" and
				// parses, but a Double 5.0 becomes "5.0", and a missing key becomes "null"; both
				// throw NumberFormatException. A missing value becomes the literal text "null".
				item=new ListaItem(Integer.valueOf(String.valueOf(item_brute.get(key_attrib))), String.valueOf(item_brute.get(value_attrib)));

				retorno.add(item);
			}

			return retorno;
		}
	}

	/**
	 *
	 * <p>
	 */
	public class ConvertToItemLine {
		private ListBroker broker;

		public ConvertToItemLine(ListBroker broker) {
			this.broker=broker;
		}

		/** Obtem diretamente do banco a sequência SQL */
		public List<ItemLine> where(String selection, String[] selectionArgs, final String field_parent, final String field_child, final String field_id, final String field_title) throws Exception {
			return query(selection, selectionArgs, field_parent, field_child, field_id, field_title);
		}

		public List<ItemLine> getAll(final String field_child, final String field_title) throws Exception {
			return where(null, null, "", field_child, "", field_title);
		}

		public List<ItemLine> getAll(final String field_child, final String field_title, final String field_id) throws Exception {
			return where(null, null, "", field_child, field_id, field_title);
		}

		public List<ItemLine> getAll(final String field_parent, final String field_child, final String field_id, final String field_title) throws Exception {
			return where(null, null, field_parent, field_child, field_id, field_title);
		}

		/** Obtem todos os campos armazenados em uma sequência SQL */
		public List<ItemLine> query(String selection, String[] selectionArgs, final String field_parent, final String field_child, final String field_id, final String field_title) throws Exception {
			List<ItemLine> retorno=null;

			Cursor c=null;
			try {
				// Always reads from tableName, without any ordering.
				c=this.broker.getDB().query(this.broker.tableName, this.broker.fields, selection, selectionArgs);
				retorno=itemLineBinding(c, field_parent, field_child, field_id, field_title);
			} catch (Exception ex) {

				throw ex;
			} finally {
				if (c!=null&&!c.isClosed()) {
					c.close();
					c=null;
				}
			}

			return retorno;
		}

		/** Obtem diretamente do banco a sequência SQL */
		public List<ItemLine> rawQuery(String sql, String selection, String[] selectionArgs, final String field_parent, final String field_child, final String field_id, final String field_title) throws Exception {
			List<ItemLine> retorno=null;

			Cursor c=null;
			try {
				c=this.broker.getDB().rawQuery(sql, selection, selectionArgs);
				retorno=itemLineBinding(c, field_parent, field_child, field_id, field_title);
			} catch (Exception ex) {
				throw ex;
			} finally {
				if (c!=null&&!c.isClosed()) {
					c.close();
					c=null;
				}
			}

			return retorno;
		}

		/**
		 * 
		 * <p>
		 * @param c
		 * @param field_parent
		 * @param field_child
		 * @param field_id
		 * @param field_title
		 * @return 
		 */
		private List<ItemLine> itemLineBinding(Cursor c, final String field_parent, final String field_child, final String field_id, final String field_title) {
			List<ItemLine> retorno=new ArrayList<ItemLine>();
			ItemLine item=null;
			HashMap<String, Object> item_brute=null;

			while (c.moveToNext()) {
				item_brute=new HashMap<>();

				int index=-1;
				// Without configured fields, every column is read with its SQLite storage type and
				// keyed by its cursor column name.
				if (this.broker.fields==null) {
					for (int i=0;i<c.getColumnCount();i++) {
						index=i;
						if (index>-1) {
							item_brute.put(c.getColumnName(i), getValueAuto(c, i));
						}
					}
				} else {
					for (int i=0;i<this.broker.fields.length;i++) {
						index=c.getColumnIndex(this.broker.fields[i]);

						if (index>-1) {
							item_brute.put(this.broker.fields[i], getValue(c, index, fieldTypes[i]));
						}
					}
				}

				// String.valueOf turns any missing attribute into the literal text "null". The
				// getAll overloads pass "" for unused names, and those come out as "null" too.
				item=new ItemLine(null, 0, String.valueOf(item_brute.get(field_parent)), String.valueOf(item_brute.get(field_child)), String.valueOf(item_brute.get(field_id)), String.valueOf(item_brute.get(field_title)));

				retorno.add(item);
			}

			return retorno;
		}
	}
}
