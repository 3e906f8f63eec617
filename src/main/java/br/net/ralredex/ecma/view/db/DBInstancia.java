/*
 * Stores string pairs (an instanciaId and its content) as records of a DBWork table, each record
 * holding the two values written with writeUTF. Lookups open the table, decode every record in
 * turn and compare ids, so a search costs one full scan. A found object keeps its recordId, so a
 * later save overwrites that record instead of adding a new one. The static factory methods only
 * build or change objects in memory; nothing is stored until save is called.
 */
package br.net.ralredex.ecma.view.db;

import android.content.Context;

import br.net.ralredex.api.db.DBWork;
import br.net.ralredex.api.db.RecordEnumeration;
import br.net.ralredex.api.slf4j.Logs;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import org.slf4j.Logger;

public class DBInstancia {

	private static final String TAG = "DBInstancia";
	private static final Logger LOG = Logs.of(DBInstancia.class);

	/**
	 * Public, static and not final, so assigning it changes the table used by the no-argument
	 * constructor and by every overload that takes no table name.
	 */
	public static String TABLE_NAME_DEFAULT = "DBCONTROLLER";

	// variaveis
	public String tableName;
	public Context context;
	/**
	 * Zero, the default, marks an object that has no record yet; save treats only values above
	 * zero as stored. It is set by save after addRecord, and by getByKey and getAll from the
	 * enumeration.
	 */
	public long recordId;
	public String instanciaId;
	/**
	 * Starts as "" so that a new object can be written without setting content first.
	 */
	public String content = "";

	public DBInstancia(String tableName) {
		this.tableName = tableName;
	}

	public DBInstancia() {
		this(TABLE_NAME_DEFAULT);
	}

	/**
	 * Responsavel pela conversao da class para um array de bytes.
	 */
	private byte[] getBytes() {

		ByteArrayOutputStream baos = null;
		DataOutputStream dos = null;
		try {
			// Record layout: writeUTF(instanciaId) then writeUTF(content), each a two-byte length
			// followed by modified UTF-8. For example, id "a" with content "" gives 00 01 61 00
			// 00, five bytes. A null id, or a string over 65535 encoded bytes, makes writeUTF
			// throw; the error is logged and null is returned.
			baos = new ByteArrayOutputStream(255);
			dos = new DataOutputStream(baos);
			// Serializando os dados
			dos.writeUTF(instanciaId);
			dos.writeUTF(content);
			dos.close();
			byte[] bytes = baos.toByteArray();
			baos.close();
			return bytes;

		} catch (Exception e) {
			LOG.error("DBController.getBytes", e);
		}
		return null;
	}

	public static DBInstancia criarInstancia(Context context, String tableName, String instanciaId, String content) {
		if (LOG.isDebugEnabled()) {
			LOG.debug(String.format("criarInstancia: %s", instanciaId));
		}

		// Reusing a stored object keeps its recordId, so saving the result overwrites that record
		// rather than adding a duplicate id.
		DBInstancia controller = getByKey(context, tableName, instanciaId);

		if (controller == null) {
			controller = new DBInstancia(tableName);
		}
		controller.instanciaId = instanciaId;
		controller.content = content;

		return controller;
	}

	public static DBInstancia atualizarInstancia(Context context, String tableName, String instanciaId, String content) {
		if (LOG.isDebugEnabled())
			LOG.debug(String.format("atualizarInstancia: %s", instanciaId));

		DBInstancia controller = getByKey(context, tableName, instanciaId);

		// With no matching record the result is null and nothing is created.
		if (controller != null) {
			controller.instanciaId = instanciaId;
			controller.content = content;
		}

		return controller;
	}

	public boolean delete(Context context) {
		return delete(context, tableName);
	}

	public boolean delete(Context context, String tableName) {
		DBWork db = null;
		try {
			db = new DBWork(tableName);
			// The record is chosen only by recordId, in the table given as the argument. A failure
			// is logged and reported as false.
			db.deleteRecord(recordId);
			return true;
		} catch (Exception e) {
			String msg = String.format("id: %s, recordId: %s, t: %s", this.instanciaId, recordId, e.toString());
			LOG.error(msg);
			return false;
		} finally {
			if (db != null)
				db.close();
		}
	}

	public void save(Context context) {
		save(context, tableName, instanciaId, content);
	}

	/**
	 * Salva os dados atuais na tabela.
	 *
	 * @param context
	 */
	public void save(Context context, String tableName, String instanciaId, String content) {
		if (LOG.isDebugEnabled())
			LOG.debug("DBInstancia.save", tableName);

		DBWork db = null;
		try {
			db = new DBWork(tableName);
			// An object loaded or already saved updates its record in place; a new one is appended
			// and gets the returned id, so a second save updates it. Errors are logged and not
			// rethrown, so the caller cannot tell that the save failed.
			if (this.recordId > 0L) {
				db.updateRecord(recordId, getBytes());
				return;
			}
			this.recordId = db.addRecord(getBytes());
		} catch (Exception e) {
			LOG.error(Long.toString(this.recordId), e);
		} finally {
			if (db != null)
				db.close();
		}
	}

	public String getContent() {
		return this.content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public static DBInstancia getByKey(Context context, String tableName, String instanciaId, String content) {
		if (LOG.isDebugEnabled()) {
			LOG.debug(String.format("getByKey(%s)", instanciaId));
		}
		// When a record is found, its stored content is returned and the content argument is not
		// applied. Only when nothing is found is a new unsaved object built from it.
		DBInstancia controller = getByKey(context, tableName, instanciaId);
		if (controller == null) {
			controller = criarInstancia(context, tableName, instanciaId, content);
		}
		return controller;

	}

	public static DBInstancia getByKey(Context context, String instanciaId) {

		return getByKey(context, TABLE_NAME_DEFAULT, instanciaId);
	}

	public static DBInstancia getByKey(Context context, String tableName, String instanciaId) {
		if (LOG.isDebugEnabled()) {
			LOG.debug(String.format("getByKey(%s)", instanciaId));
		}
		DBWork db = null;
		DBInstancia controller = null;
		try {
			db = new DBWork(tableName);
			RecordEnumeration records = db.enumerate();
			// The scan stops at the first record whose id matches, so any later record with the
			// same id is never returned.
			long recordId = -1;
			while (records.hasNextElement()) {
				recordId = records.nextRecordId();
				controller = getObjectFromBytes(tableName, db.get(recordId));
				if (controller != null) {
					if (controller.instanciaId.equals(instanciaId)) {
						controller.recordId = recordId;
						break;
					}
				}
				// Reset after every non-match so that a scan ending without a match returns null
				// rather than the last decoded record.
				controller = null;
			}
			records.destroy();
			db.close();
			// already closed; avoid closing again in finally
			db = null;
			if (LOG.isDebugEnabled())
				LOG.debug("getByKey", controller != null ? "ACHOU: " + instanciaId : "NAO ACHOU: " + instanciaId);
		} catch (Exception e) {
			LOG.error("DBInstancia.getByKey", e, instanciaId);
			// A read error gives the same null as a missing key.
			controller = null;
		} finally {
			if (db != null)
				db.close();
		}
		return controller;
	}

	public static Vector getAll(Context context, String tableName) {
		if (LOG.isDebugEnabled())
			LOG.debug("getAll", tableName);

		Vector v = new Vector();
		DBWork db = null;
		try {
			db = new DBWork(tableName);
			RecordEnumeration records = db.enumerate();
			long recordId = -1;
			while (records.hasNextElement()) {
				recordId = records.nextRecordId();
				DBInstancia controller = getObjectFromBytes(tableName, db.get(recordId));
				// An undecodable record adds a null element. Keeping the record id makes saving an
				// element update its record.
				if (controller != null)
					controller.recordId = recordId;
				// If an exception occurs partway through, the records read so far are still
				// returned.
				v.addElement(controller);
			}
			records.destroy();
		} catch (Exception e) {
			LOG.error("DBInstancia.getAll", e, tableName);
		} finally {
			if (db != null)
				db.close();
		}
		return v;
	}

	/**
	 * Responsavel pela conversao dos bytes em um objeto deste tipo.
	 */
	public static DBInstancia getObjectFromBytes(byte[] bytes) {

		return getObjectFromBytes(TABLE_NAME_DEFAULT, bytes);
	}

	/**
	 * Responsavel pela conversao dos bytes em um objeto deste tipo.
	 */
	public static DBInstancia getObjectFromBytes(String tableName, byte[] bytes) {

		DBInstancia controller = null;
		ByteArrayInputStream bais = null;
		DataInputStream dis = null;
		try {
			// Bytes that cannot be decoded, such as a truncated record that raises EOFException,
			// are logged and give null.
			bais = new ByteArrayInputStream(bytes);
			dis = new DataInputStream(bais);
			controller = getObjectFromBytes(tableName, dis);
			dis.close();
			bais.close();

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
			} catch (Exception ex) {
				LOG.error(ex.getMessage(), ex);
			}
		}
		return controller;
	}

	/**
	 * Responsavel pela conversao dos bytes em um objeto deste tipo.
	 */
	public static DBInstancia getObjectFromBytes(DataInputStream dis) throws IOException {

		return getObjectFromBytes(TABLE_NAME_DEFAULT, dis);
	}

	/**
	 * Responsavel pela conversao dos bytes em um objeto deste tipo.
	 */
	public static DBInstancia getObjectFromBytes(String tableName, DataInputStream dis) throws IOException {
		DBInstancia controller = new DBInstancia(tableName);
		// The fields must be read in the same order getBytes writes them: id first, then content.
		controller.instanciaId = dis.readUTF();
		controller.content = dis.readUTF();
		return controller;
	}
}
