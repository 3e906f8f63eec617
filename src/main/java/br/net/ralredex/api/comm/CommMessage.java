package br.net.ralredex.api.comm;

import br.net.ralredex.api.io.IOHelper;
import br.net.ralredex.api.slf4j.Logs;
import br.net.ralredex.api.util.Utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import org.slf4j.Logger;

/**
 * Stored layout: key (int), endPoint (UTF), data length (int), data bytes. recordId and geracao
 * are not stored.
 */
public class CommMessage {

	private static final Logger LOG = Logs.of(CommMessage.class);

	private ByteArrayOutputStream bout;
	private DataOutputStream dout;
	

	public long recordId;
	
	/*
	 * Chave da mensagem (número de sequência)
	 */
	public int key;
	
	/*
	 * DESTINATARIO (ENDPOINT) da mensagem
	 */
	public String endPoint;
	
	/*
	 * DADOS BINARIOS da mensagem
	 */
	
	public byte[] data;
	

	public long geracao;
	
	public CommMessage(){
		key = CommManager.getNumeroSequencia();
		geracao = System.currentTimeMillis();
	}
	
	/**
	 * 
	 * Construtor apenas com os dados da mensagem.
	 * 
	 * @param data
	 */
	public CommMessage(byte[] data){
		// Takes no sequence number, so key and geracao stay 0.
		this.data = data;
	}
	

	/**
	 * 
	 * @param endPoint
	 * @param data
	 */
	public CommMessage(String endPoint, byte[] data){
		
		key = CommManager.getNumeroSequencia();
		
		geracao = System.currentTimeMillis();

		this.endPoint = endPoint;

		this.data = data;
		
		if(Utils.nullOrEmpty(endPoint)){
			LOG.error("Endpoint NULL");
		}
	}

    public CommMessage(int key) {
        this.key = key;
        geracao = System.currentTimeMillis();
    }

    public static CommMessage getObjectFromBytes(long recordId, byte[] data){
		CommMessage msgObject = getObjectFromBytes(data);
		if( msgObject != null ){
			msgObject.recordId = recordId;
		}
		return msgObject;
	}
	
	/**
	 * 
	 * Transforma Bytes no objeto de mensagem;
	 * 
	 * @param data Array de bytes da mensagem
	 * @return Objeto da mensagem
	 */
	public static CommMessage getObjectFromBytes(byte[] data){
		// Converter de binario para o objeto de mensagem
		CommMessage message = null; 
					
		try {
			// Using the no-arg constructor consumes a sequence number even though key is
			// overwritten. geracao becomes the decode time.
			message  = new CommMessage();

			ByteArrayInputStream bais = new ByteArrayInputStream(data);
			DataInputStream dis = new DataInputStream(bais);
						
			message.key = dis.readInt();
			message.endPoint = dis.readUTF();
			
			int dataSize = dis.readInt();
			
			// A length of 0 leaves data null, so an empty array and null both read back as null.
			if( dataSize > 0 ){
				message.data = new byte[dataSize];
				dis.read(message.data,0,dataSize);
			}
			
			
		} catch (Exception e) {
			LOG.error("getObjectFromBytes", e);
			// Any malformed input yields null instead of an exception.
			message = null;
		}

		return message;
	}
	
	
	private void initWriter(){
		bout = new ByteArrayOutputStream();
		dout = new DataOutputStream(bout);		
	}
		
	/**
	 * 
	 * Retorna o binário da mensagem
	 * 
	 * @return
	 */
	public byte[] getBytes(){
		ByteArrayOutputStream baos = null;
		DataOutputStream dos = null;
		byte[] data = null;

		try {
			baos = new ByteArrayOutputStream();
			dos = new DataOutputStream(baos);

			dos.writeInt(key);

			if(endPoint == null){
				// A null endPoint is written as "", so it reads back as "" rather than null.
				dos.writeUTF("");
			}else{
				dos.writeUTF(endPoint);
			}

			//Tamanho dos dados de bytes
			int dataSize = this.data != null ? this.data.length : 0;


			dos.writeInt(dataSize);

			if( dataSize > 0){
				dos.write(this.data,0,dataSize);
			}

			data = baos.toByteArray();
		} catch (Exception e) {
			LOG.error("CommMessage.getBytes", e);
		}finally {
			IOHelper.closeStream(dos);
			IOHelper.closeStream(baos);

		}

		// Null if writing failed.
		return data;
	}

}
