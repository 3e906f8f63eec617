/*
 * Holds server-sent settings in a map from name to an Integer, Boolean, Long or String value. The
 * map is filled from the login stream, or from the copy saved in DBSettings. configureFromStream
 * parses into a new map and installs it only when the whole block has been read, so a bad block
 * leaves the previous settings in place. salvarConfiguracao writes the same format back, so
 * carregarConfiguracao can replay it through configureFromStream. The static getters fall back to
 * the caller's default when a key is missing or holds another type.
 */
package br.net.ralredex.api.configuration;

import android.content.Context;

import br.net.ralredex.api.db.DBSettings;
import br.net.ralredex.api.io.IOHelper;
import br.net.ralredex.api.slf4j.Logs;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Map;

import org.slf4j.Logger;

/**
 * Configurações enviadas pelo servidor, por nome, com o seu tipo (int, boolean, long ou String).
 * Uma chave ausente, ou de outro tipo, dá o valor padrão de quem lê.
 */
public class Configuracao {

    private static final Logger LOG = Logs.of(Configuracao.class);

    private static final String STORE = "Configuracao";

    /**
     * These type tags precede each value in both the login block and the saved copy. Reading and
     * writing must use the same numbers, or saved settings no longer parse.
     */
    private static final byte TIPO_INT = 1;
    private static final byte TIPO_BOOL = 2;
    private static final byte TIPO_LONG = 3;
    private static final byte TIPO_STRING = 4;

    public static final String TamanhoParaFoto = "TamanhoParaFoto";
    public static final String MostrarConfirmacaoDeFoto = "MostrarConfirmacaoDeFoto";
    public static final String ActionImageCapture = "ActionImageCapture";
    public static final String QualidadeFoto = "QualidadeFoto";
    public static final String BloquearFotoSemGps = "BloquearFotoSemGps";
    public static final String TempoEsperaGpsFoto = "TempoEsperaGpsFoto";
    public static final String LogNivel = "LogNivel";
    public static final String LogFiltro = "LogFiltro";
    public static final String LogTamanhoFila = "LogTamanhoFila";
    public static final String EnviarLogcat = "EnviarLogcat";
    public static final String TempoEsperaGPS = "TempoEsperaGPS";
    public static final String TempoEnvioGPS = "TempoEnvioGPS";
    public static final String ControleTelas = "ControleTelas";
    public static final String TempoEsperaWakeLook = "TempoEsperaWakeLook";
    public static final String AplicativoHome = "AplicativoHome";
    public static final String MostrarNotificacao = "MostrarNotificacao";

    /**
     * Only configureFromStream assigns this field, replacing the whole map rather than editing it
     * in place.
     */
    private static Hashtable<String, Object> valores = new Hashtable<>();

    public static int getInt(String key, int def) {
        Object v = valores.get(key);
        // Both Integer and Long values are accepted. A long beyond int range is truncated by
        // intValue, so 4,294,967,297 reads as 1.
        return v instanceof Integer || v instanceof Long ? ((Number) v).intValue() : def;
    }

    public static long getLong(String key, long def) {
        Object v = valores.get(key);
        return v instanceof Integer || v instanceof Long ? ((Number) v).longValue() : def;
    }

    public static boolean getBool(String key, boolean def) {
        Object v = valores.get(key);
        // Only a stored Boolean counts. Anything else, such as the String "true", gives the
        // default.
        return v instanceof Boolean ? (Boolean) v : def;
    }

    public static String getString(String key, String def) {
        Object v = valores.get(key);
        return v instanceof String ? (String) v : def;
    }

    /**
     * Segundo bloco do fluxo de login/configuração: int quantidade e, para cada item, UTF chave,
     * byte tipo e o valor. Substitui todas as configurações.
     */
    public static void configureFromStream(DataInputStream dis) throws IOException {
        // Entries go into a fresh map, so an exception partway through leaves valores untouched.
        Hashtable<String, Object> novos = new Hashtable<>();
        // A count of zero or below reads no entries and installs an empty map, clearing every
        // setting. If a key appears twice, the later value wins.
        int count = dis.readInt();
        for (int i = 0; i < count; i++) {
            String chave = dis.readUTF();
            byte tipo = dis.readByte();
            switch (tipo) {
                case TIPO_INT:
                    novos.put(chave, dis.readInt());
                    break;
                case TIPO_BOOL:
                    novos.put(chave, dis.readBoolean());
                    break;
                case TIPO_LONG:
                    novos.put(chave, dis.readLong());
                    break;
                case TIPO_STRING:
                    novos.put(chave, dis.readUTF());
                    break;
                default:
                    // An unknown tag aborts the whole block. The length of its value is unknown,
                    // so the rest of the stream would be misread.
                    throw new IOException("Tipo de configuração inválido: " + tipo + " (" + chave + ")");
            }
        }
        valores = novos;
    }

    public static void salvarConfiguracao(Context context) {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            // The reference is copied once, so the count and the entries come from the same map
            // even if a load swaps valores meanwhile.
            Hashtable<String, Object> atuais = valores;
            dos.writeInt(atuais.size());
            for (Map.Entry<String, Object> e : atuais.entrySet()) {
                dos.writeUTF(e.getKey());
                Object v = e.getValue();
                if (v instanceof Integer) {
                    dos.writeByte(TIPO_INT);
                    dos.writeInt((Integer) v);
                } else if (v instanceof Boolean) {
                    dos.writeByte(TIPO_BOOL);
                    dos.writeBoolean((Boolean) v);
                } else if (v instanceof Long) {
                    dos.writeByte(TIPO_LONG);
                    dos.writeLong((Long) v);
                } else {
                    dos.writeByte(TIPO_STRING);
                    dos.writeUTF((String) v);
                }
            }
            dos.close();
            // Errors are logged and swallowed, so a failed save leaves the settings only in
            // memory.
            DBSettings.gravar(STORE, baos.toByteArray());
        } catch (Exception e) {
            LOG.error("salvarConfiguracao", e);
        }
    }

    /**
     * Sem registro gravado, as configurações atuais ficam.
     */
    public static void carregarConfiguracao() {
        DataInputStream dis = null;
        try {
            byte[] b = DBSettings.ler(STORE);
            if (b == null) {
                return;
            }
            dis = new DataInputStream(new ByteArrayInputStream(b));
            // A corrupt saved block throws inside configureFromStream and is only logged, so the
            // current settings stay.
            configureFromStream(dis);
        } catch (Exception e) {
            LOG.error("carregarConfiguracao", e);
        } finally {
            IOHelper.closeStream(dis);
        }
    }
}
