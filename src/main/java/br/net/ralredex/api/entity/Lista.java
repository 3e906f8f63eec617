/*
 * Decodes list items from a binary stream and stores them in the "Lista" table through DB. The
 * decoder reads an item count, then one record per item; it marks each item active, packs its
 * variable extra strings into a byte array, and reports each finished item to an optional
 * listener. save upserts a single item, and desativarTodos marks every item of one list definition
 * inactive, presumably before a fresh set is saved.
 */
package br.net.ralredex.api.entity;

import android.content.ContentValues;

import br.net.ralredex.api.db.DB;
import br.net.ralredex.api.interfaces.IListaListener;
import br.net.ralredex.api.slf4j.Logs;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;

public class Lista {

    public int listaItemId;
    public int listaDefinicaoId;
    public String descricao;
    public int quantidadeItens;
    /**
     * The extra strings of the record, each re-encoded with DataOutputStream.writeUTF, so it holds
     * a 2-byte length followed by the string's bytes per string.
     */
    public byte[] extensao;
    public boolean ativo;

    public final static String TABLE = "Lista";
    /**
     * Column names in the order the values are written by save.
     */
    public final static String[] COLUMNS = new String[] { "ListaItemId", "ListaDefinicaoId", "Descricao", "Quantidade", "Extensao", "Ativo" };

    private final static String TAG = "Lista";
    private final static Logger LOG = Logs.of(Lista.class);

    public static List<Lista> getObjectsFromBytes(
            int listaDefinicaoId,
            DataInputStream inputStream,
            IListaListener listener
    ) throws IOException {

        List<Lista> listas = new ArrayList<>();
        // Stream layout: an int count, then per item an int id, a UTF description, a signed byte
        // quantity and the extra UTF strings. A count of 0 or less yields an empty list.
        int count = inputStream.readInt();

        for (int i = 0; i < count; i++) {

            Lista l = new Lista();
            l.listaDefinicaoId = listaDefinicaoId;
            l.ativo = true;
            l.listaItemId = inputStream.readInt();
            l.descricao = inputStream.readUTF();
            l.quantidadeItens = inputStream.readByte();

            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(byteArrayOutputStream);

            // A quantity of 127 means exactly one string follows, not 127; quantities 1 to 126
            // mean that many strings; 0 or a negative quantity means none. The field keeps 127 in
            // the first case, so it is not the count of strings in extensao.
            if (l.quantidadeItens == 127)
                dos.writeUTF(inputStream.readUTF());
            else if(l.quantidadeItens > 0)
                for(int j = 0; j < l.quantidadeItens; j++)
                    dos.writeUTF(inputStream.readUTF());

            // Closing the DataOutputStream flushes it before the bytes are taken.
            dos.close();
            l.extensao = byteArrayOutputStream.toByteArray();
            byteArrayOutputStream.close();
            listas.add(l);

            // Called after the item has been added to the result, once per item, in stream order.
            if(listener != null)
                listener.entityCreated(l);

        }

        return listas;
    }

    public static void desativarTodos(int lisDefId) {
        desativarTodos(TABLE, lisDefId);
    }

    /**
     * Sets Ativo to 0 for every row of the given definition in the named table; the table
     * parameter lets subclasses reuse it. Errors from DB are not caught here, but the connection
     * is still closed.
     */
    protected static void desativarTodos(String table, int lisDefId) {

        DB db = null;

        try {

            ContentValues values = new ContentValues();
            values.put("Ativo", 0);

            db = new DB();
            db.update(table, values, "ListaDefinicaoId = ?", new String[]{Integer.toString(lisDefId)});

        }
        finally {
            if(db != null)
                db.close();
        }
    }

    public void save() {

        if (LOG.isDebugEnabled())
            LOG.debug(String.format("save->Salvando listaItemId=%1$s - listaDefinicaoId = %2$s", listaItemId, listaDefinicaoId));

        DB db = null;

        try {

            ContentValues values = new ContentValues();

            values.put("ListaItemId", listaItemId);
            values.put("ListaDefinicaoId", listaDefinicaoId);
            values.put("Descricao", descricao);
            values.put("Quantidade", quantidadeItens);
            values.put("Extensao", extensao);
            values.put("Ativo", ativo ? 1 : 0);

            db = new DB();

            // Upsert: an update keyed on item and definition ids; if it changes no rows, a new row
            // is inserted. Any exception is only logged, so the caller cannot tell that the save
            // failed.
            if (db.update(TABLE, values, "ListaItemId = ? and ListaDefinicaoId = ?", new String[] { String.valueOf(listaItemId), String.valueOf(listaDefinicaoId) }) == 0)
                db.insert(TABLE, null, values);
        }
        catch (Exception ex) {
            LOG.error(Integer.toString(listaItemId), ex);
        }
        finally {
            if (db != null)
                db.close();
        }
    }
}
