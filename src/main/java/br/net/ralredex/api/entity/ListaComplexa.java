/*
 * Extends the list item with a parent item id and stores items in the "ListaComplexa" table.
 * getObjectsFromBytes reads records that all belong to one parent given by the caller, while
 * getCascadeObjectsFromBytes reads records that each carry their own parent id. Both use the same
 * count-and-record layout, the same 127 rule for extra strings as the base class, and the same
 * optional per-item listener. save and desativarTodos are redefined so that they work on this
 * class's table and include the parent id in the row key.
 */
package br.net.ralredex.api.entity;

import android.content.ContentValues;

import br.net.ralredex.api.db.DB;
import br.net.ralredex.api.interfaces.IListaComplexaListener;
import br.net.ralredex.api.slf4j.Logs;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;

public class ListaComplexa extends Lista {

    /**
     * Parent item id; part of the row key in save, so the same item id under two parents is stored
     * as two rows.
     */
    public int listaItemPaiId;

    /**
     * Static fields hide rather than override, so code inherited from Lista that names TABLE still
     * refers to "Lista"; this is why desativarTodos and save are redefined here.
     */
    public final static String TABLE = "ListaComplexa";
    public final static String[] COLUMNS = new String[] { "ListaItemId", "ListaItemPaiId", "ListaDefinicaoId", "Descricao", "Quantidade", "Extensao", "Ativo" };

    private final static String TAG = "ListaComplexa";
    private final static Logger LOG = Logs.of(ListaComplexa.class);

    public static List<ListaComplexa> getObjectsFromBytes(
            int listaDefinicaoId,
            int listaParentItemId,
            DataInputStream inputStream,
            IListaComplexaListener listener
    ) throws IOException {

        List<ListaComplexa> listas = new ArrayList<>();
        // Same layout as Lista's records; the parent id is not in the stream but comes from
        // listaParentItemId.
        int count = inputStream.readInt();

        for (int i = 0; i < count; i++) {

            ListaComplexa l = new ListaComplexa();
            l.listaDefinicaoId = listaDefinicaoId;
            l.listaItemPaiId = listaParentItemId;
            l.ativo = true;
            l.listaItemId = inputStream.readInt();
            l.descricao = inputStream.readUTF();
            l.quantidadeItens = inputStream.readByte();

            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(byteArrayOutputStream);

            // 127 means one string, 1 to 126 mean that many strings, anything else none.
            if (l.quantidadeItens == 127)
                dos.writeUTF(inputStream.readUTF());
            else if (l.quantidadeItens > 0)
                for (int j = 0; j < l.quantidadeItens; j++)
                    dos.writeUTF(inputStream.readUTF());

            dos.close();
            l.extensao = byteArrayOutputStream.toByteArray();
            byteArrayOutputStream.close();
            listas.add(l);

            if(listener != null)
                listener.entityCreated(l);
        }

        return listas;
    }

    public static List<ListaComplexa> getCascadeObjectsFromBytes(
            int listaDefinicaoId,
            DataInputStream inputStream,
            IListaComplexaListener listener
    ) throws IOException {

        // The count is read first to presize the list; a negative count makes the ArrayList
        // constructor throw IllegalArgumentException, whereas getObjectsFromBytes simply returns
        // an empty list.
        int count = inputStream.readInt();
        List<ListaComplexa> listas = new ArrayList<>(count);

        for (int i = 0; i < count; i++) {

            ListaComplexa l = new ListaComplexa();
            l.listaDefinicaoId = listaDefinicaoId;
            l.ativo = true;
            l.listaItemId = inputStream.readInt();
            // In this layout the parent id is read directly after the item id and before the
            // description; reading them in another order shifts every following field.
            l.listaItemPaiId = inputStream.readInt();
            l.descricao = inputStream.readUTF();
            l.quantidadeItens = inputStream.readByte();

            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(byteArrayOutputStream);

            // Same extra-string rule as the other decoders: 127 means one string, 1 to 126 mean
            // that many.
            if (l.quantidadeItens == 127)
                dos.writeUTF(inputStream.readUTF());
            else if (l.quantidadeItens > 0)
                for (int j = 0; j < l.quantidadeItens; j++)
                    dos.writeUTF(inputStream.readUTF());

            dos.close();
            l.extensao = byteArrayOutputStream.toByteArray();
            byteArrayOutputStream.close();
            listas.add(l);

            if(listener != null)
                listener.entityCreated(l);
        }

        return listas;
    }

    /**
     * Hides Lista.desativarTodos; it deactivates every row of the definition in this table,
     * whatever its parent. Calling it through Lista would deactivate rows in "Lista" instead.
     */
    public static void desativarTodos(int lisDefId) {
        desativarTodos(TABLE, lisDefId);
    }

    /**
     * Unlike Lista.save, this override does not write the debug log line.
     */
    @Override
    public void save() {

        DB db = null;

        try {

            ContentValues values = new ContentValues();

            values.put("ListaItemId", listaItemId);
            values.put("ListaItemPaiId", listaItemPaiId);
            values.put("ListaDefinicaoId", listaDefinicaoId);
            values.put("Descricao", descricao);
            values.put("Quantidade", quantidadeItens);
            values.put("Extensao", extensao);
            values.put("Ativo", ativo ? 1 : 0);

            db = new DB();

            // Upsert keyed on item, parent and definition ids; if the update changes no rows, the
            // row is inserted. Exceptions are logged and swallowed.
            if (db.update(TABLE, values, "ListaItemId = ? and ListaItemPaiId = ? and  ListaDefinicaoId = ?", new String[] { String.valueOf(listaItemId), String.valueOf(listaItemPaiId), String.valueOf(listaDefinicaoId) }) == 0)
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
