package br.net.ralredex.api;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import br.net.ralredex.api.db.DB;
import br.net.ralredex.api.ecma.ScriptManager;
import br.net.ralredex.api.interfaces.ICursorBinding;
import br.net.ralredex.api.io.IOHelper;
import br.net.ralredex.api.slf4j.Logs;
import br.net.ralredex.api.util.Utils;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.List;

import org.mozilla.javascript.ScriptableObject;
import org.slf4j.Logger;

/**
 * Definição de processo enviada pelo servidor: o script e o rótulo de um tipo de processo. As
 * instâncias (Processo) apontam para ela por TipoId.
 */
public class DefinicaoProcesso implements ICursorBinding<DefinicaoProcesso> {

    private static final Logger LOG = Logs.of(DefinicaoProcesso.class);

    public static final String TABLE = "ProcessoDefinicao";
    public static final String[] COLUMNS = {
            "ProcessoDefinicaoId",
            "TipoDefinicaoId",
            "TipoVersaoId",
            "Versao",
            "Rotulo",
            "Ativo",
            "Script"
    };

    /**
     * Tipos de definição (tipoDefinicaoProcesso). 0 é ordem de serviço: as instâncias só vêm do
     * servidor. O menu não passa pela licença nem pelas validações de data e nunca é sincronizado.
     */
    public static final byte PROCESSOTIPO_AUTONOMO = 1;
    public static final byte PROCESSOTIPO_AUTOMATICO = 2;
    public static final byte PROCESSOTIPO_MENU = 3;

    public int key;
    public byte tipoDefinicaoProcesso;
    public byte tipoVersaoId;
    public int versao;
    public String rotulo;
    public boolean ativo = true;
    public String script;

    public static String getScriptCreateTable() {
        return "CREATE TABLE " + TABLE + " ("
                + "ProcessoDefinicaoId INTEGER NOT NULL PRIMARY KEY, "
                + "TipoDefinicaoId INTEGER NOT NULL, "
                + "TipoVersaoId INTEGER NOT NULL, "
                + "Versao INTEGER NOT NULL, "
                + "Rotulo TEXT NOT NULL, "
                + "Ativo INTEGER NOT NULL, "
                + "Script TEXT NOT NULL);";
    }

    public static DefinicaoProcesso getByKey(int key) {
        return getByKey(key, false);
    }

    /**
     * somenteAtivo limita a busca às definições ativas. Null quando não há.
     */
    public static DefinicaoProcesso getByKey(int key, boolean somenteAtivo) {
        List<DefinicaoProcesso> lista = listar(somenteAtivo ? "ProcessoDefinicaoId = ? and Ativo = 1" : "ProcessoDefinicaoId = ?",
                new String[]{String.valueOf(key)});
        return lista != null && lista.size() > 0 ? lista.get(0) : null;
    }

    public static List<DefinicaoProcesso> getAll() {
        return listar(null, null);
    }

    /**
     * Definições ativas que o usuário pode iniciar por conta própria.
     */
    public static List<DefinicaoProcesso> obterAutonomos() {
        return listar("Ativo = 1 and TipoDefinicaoId = ?", new String[]{String.valueOf(PROCESSOTIPO_AUTONOMO)});
    }

    private static List<DefinicaoProcesso> listar(String selection, String[] args) {
        DB db = null;
        try {
            db = new DB(true);
            return Utils.getListDB(DefinicaoProcesso.class, db.query(TABLE, COLUMNS, selection, args, "ProcessoDefinicaoId"));
        } catch (Exception ex) {
            LOG.error("listar", ex);
            return null;
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }

    /**
     * Terceiro bloco do fluxo de login/configuração: int quantidade e as definições, cada uma
     * gravada.
     */
    public static void configureFromStream(DataInputStream dis) throws IOException {
        int count = dis.readInt();
        for (int i = 0; i < count; i++) {
            getObjectFromBytes(dis).save();
        }
    }

    public static DefinicaoProcesso getObjectFromBytes(byte[] reg) {
        DefinicaoProcesso object = null;
        if (reg == null) {
            LOG.error("getObjectFromBytes-Registro nulo!");
            return null;
        }
        DataInputStream dataInputStream = null;
        try {
            dataInputStream = new DataInputStream(new ByteArrayInputStream(reg));
            object = getObjectFromBytes(dataInputStream);
        } catch (Exception ex) {
            LOG.error("getObjectFromBytes", ex);
        } finally {
            IOHelper.closeStream(dataInputStream);
        }
        return object;
    }

    /**
     * Lê key, tipoDefinicaoProcesso, tipoVersaoId, versao, rotulo, ativo e o script (int tamanho
     * e os bytes em UTF-8).
     */
    public static DefinicaoProcesso getObjectFromBytes(DataInputStream dataInputStream) throws IOException {
        DefinicaoProcesso d = new DefinicaoProcesso();
        d.key = dataInputStream.readInt();
        d.tipoDefinicaoProcesso = dataInputStream.readByte();
        d.tipoVersaoId = dataInputStream.readByte();
        d.versao = dataInputStream.readInt();
        d.rotulo = dataInputStream.readUTF();
        d.ativo = dataInputStream.readBoolean();
        byte[] buffer = new byte[dataInputStream.readInt()];
        dataInputStream.readFully(buffer);
        d.script = new String(buffer, "UTF-8");
        return d;
    }

    /**
     * Atualiza pela chave e insere quando não havia linha.
     */
    public void save() {
        DB db = null;
        try {
            ContentValues values = new ContentValues();
            values.put("ProcessoDefinicaoId", key);
            values.put("TipoDefinicaoId", tipoDefinicaoProcesso);
            values.put("TipoVersaoId", tipoVersaoId);
            values.put("Versao", versao);
            values.put("Rotulo", rotulo);
            values.put("Ativo", ativo ? 1 : 0);
            values.put("Script", script);
            db = new DB();
            if (db.update(TABLE, values, "ProcessoDefinicaoId = ?", new String[]{String.valueOf(key)}) == 0) {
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

    @Override
    public DefinicaoProcesso binding(Cursor cursor) {
        this.key = cursor.getInt(cursor.getColumnIndex("ProcessoDefinicaoId"));
        this.tipoDefinicaoProcesso = (byte) cursor.getInt(cursor.getColumnIndex("TipoDefinicaoId"));
        this.tipoVersaoId = (byte) cursor.getInt(cursor.getColumnIndex("TipoVersaoId"));
        this.versao = cursor.getInt(cursor.getColumnIndex("Versao"));
        this.rotulo = cursor.getString(cursor.getColumnIndex("Rotulo"));
        this.ativo = cursor.getInt(cursor.getColumnIndex("Ativo")) == 1;
        this.script = cursor.getString(cursor.getColumnIndex("Script"));
        return this;
    }

    /**
     * Nova instância desta definição. A do menu fica na situação PROCESSO_MENU (nunca gravada);
     * as demais começam pendentes, com uma chave local tirada do relógio (segundos).
     */
    public Processo criarInstancia() {
        Processo p = new Processo();
        p.key = (int) (System.currentTimeMillis() / 1000L);
        p.tipoProcesso = key;
        p.label = rotulo;
        p.versao = versao;
        p.tipoVersaoId = tipoVersaoId;
        p.criacao = System.currentTimeMillis();
        p.situacaoInstancia = tipoDefinicaoProcesso == PROCESSOTIPO_MENU ? Processo.PROCESSO_MENU : Processo.PROCESSO_PENDENTE;
        p.setDefinicaoProcesso(this);
        return p;
    }

    /**
     * Avalia js/utils.js e o script da definição.
     */
    public ScriptableObject getScriptableObject(Context context) {
        return ScriptManager.createInstance(context, script, rotulo);
    }
}
