/*
 * Holds the control record for one file transfer part and serializes it with DataOutput in a fixed
 * field order. getBytes writes the fields and getObjectFromBytes reads them back in the same
 * order, and save stores the bytes as a DB record. The slot field is never serialized.
 */
package br.net.ralredex.api.media;

import android.content.Context;

import br.net.ralredex.api.db.DB;
import br.net.ralredex.api.slf4j.Logs;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import org.slf4j.Logger;

/**
 * Controle de envio de arquivos
 */
public class ControleEnvioArquivo
{
    /**
     * The numeric values are fixed, so they must stay unchanged for records that are already
     * stored.
     */
    public static final byte ARQUIVO_TIPO_IMAGEM = 1;
    public static final byte ARQUIVO_TIPO_SQLITE = 3;
    public static final byte ARQUIVO_TIPO_TEXTO = 2;

    private static final Logger LOG = Logs.of(ControleEnvioArquivo.class);
    
    public static final String TAG = "ControleEnvioArquivo";

    // id sessao
    public int sessao;
    // tipo arquivo
    public byte arquivoTipoId;
    public String remessa;
    // recordId
    public long arquivoRecordId;
    public String data;

    /**
     * slot is not written by getBytes and not set by the constructor, so it stays 0 after a round
     * trip.
     */
    public byte slot;
    public byte parte;
    public byte totalPartes;

    public ControleEnvioArquivo()
    {
        
    }

    public ControleEnvioArquivo(int sessao, byte arquivoTipoId, String remessa, long arquivoRecordId, String data,
                                byte totalPartes, byte parte)
    {
        this.sessao = sessao;
        this.arquivoTipoId = arquivoTipoId;
        this.remessa = remessa;
        this.arquivoRecordId = arquivoRecordId;
        this.data = data;
        this.parte = parte;
        this.totalPartes = totalPartes;
    }

    public static ControleEnvioArquivo getObjectFromBytes(byte[] bytes)
    {
        ControleEnvioArquivo retorno = null;

        try {
            
            // The object is created before reading, so on failure a non-null object with default
            // or partly read fields is returned.
            retorno = new ControleEnvioArquivo();

            ByteArrayInputStream fis = new ByteArrayInputStream(bytes);
            DataInputStream dis = new DataInputStream(fis);

            // Read the fields in the order written by getBytes()
            retorno.sessao = dis.readInt();
            retorno.arquivoTipoId = dis.readByte();
            retorno.remessa = dis.readUTF();
            retorno.arquivoRecordId = dis.readLong();
            retorno.totalPartes = dis.readByte();
            retorno.parte = dis.readByte();
            retorno.data = dis.readUTF();
            
        } catch (Exception e) {            

            // A null array makes the ByteArrayInputStream constructor throw, and that case is
            // logged here as "null == bytes".
            String values = (bytes != null ? ("bytes.len = " + Integer.toString(bytes.length))
                 : ("null == bytes"));
            
            if( LOG.isErrorEnabled() ) {
                LOG.error(values, e);
            }
        }
        return retorno;
    }

    /**
     * Layout: int, byte, UTF, long, byte, byte, UTF. Each UTF adds a 2-byte length, so remessa
     * "R1" and data "ab" give 4+1+4+8+1+1+4 = 23 bytes.
     */
    public byte[] getBytes()
    {
        byte[] retorno = null;
        try {
            
            ByteArrayOutputStream fos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(fos);

            // Write out the fields
            dos.writeInt(sessao);
            dos.writeByte(arquivoTipoId);
            // writeUTF throws on a null string or on more than 65535 encoded bytes, and getBytes
            // then returns null.
            dos.writeUTF(remessa);
            dos.writeLong(arquivoRecordId);
            dos.writeByte(totalPartes);
            dos.writeByte(parte);
            dos.writeUTF(data);
            // Closing flushes the DataOutputStream, so toByteArray sees every byte written.
            dos.close();            

            retorno = fos.toByteArray();

        } catch (Exception e) {            
            
            LOG.error("ControleEnvioArquivo.getBytes", e);
        }

        return retorno;
    }

    public long save(Context context)
    {
        // Each call opens its own DB and closes it after the single insert.
        DB db = new DB(TAG);
        long result = save(db);
        db.close();
        return result;
    }

    public long save(DB db)
    {
        // Returns whatever DB.addRecord returns for the serialized bytes.
        return db.addRecord(getBytes());
    }
}
