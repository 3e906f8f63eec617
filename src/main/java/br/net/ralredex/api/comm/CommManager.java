package br.net.ralredex.api.comm;

import android.content.Context;

import br.net.ralredex.api.db.DB;
import br.net.ralredex.api.db.RecordEnumeration;
import br.net.ralredex.api.interfaces.IProcessCommands;
import br.net.ralredex.api.slf4j.Logs;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;

/**
 * Responsável por guardar todas as requisições de envio.
 * 
 */
public class CommManager {

	private static final String TAG = "CommManager";
	
	/**
	 * Referencia do banco de dados
	 */
	public static final String DB_COMMMANAGER = "CommManager";

	private static final Logger LOG = Logs.of(CommManager.class);
	
	/**
	 * Numero de sequência para todas as requisições.
	 */
	private static int numeroSequencia = -1;

	private static List<Long> listaVazia = new ArrayList<Long>();

	/**
	 * Starts at -1, so the first call returns 0. On reaching Integer.MAX_VALUE it wraps to 1, so 0
	 * comes back only once and MAX_VALUE never does.
	 */
	public static int getNumeroSequencia(){


		numeroSequencia++;

		if( numeroSequencia == Integer.MAX_VALUE ){
			numeroSequencia = 1;
		}

		return numeroSequencia;
	} 	

	public static CommMessage getById(final Context context, int recordId){
		
		CommMessage cmdMsg = null;
		
		DB db = new DB(DB_COMMMANAGER);
		
		try{
        	
        	final byte[] cmd = db.get(recordId);
			
			// A record with no data is removed and null is returned. Undecodable bytes also give
			// null, but that record is kept.
			if( cmd != null ){

				cmdMsg = CommMessage.getObjectFromBytes(recordId,  cmd);
				
			}else{
				// Não existe mais o dados, exclui o registro
				db.deleteRecord(recordId);
			}
			
		}finally {
			db.close();
		}
		
		
		return cmdMsg;
		
	}
	
	public static void deleteById(long recordId){
		
		DB cmdManager = new DB(DB_COMMMANAGER);
		
		cmdManager.deleteRecord(recordId);
		
		cmdManager.close();
		
	}
	
	
	/**
	 * 
	 * Retorna o próximo comando armazenado.
	 * 
	 * @return
	 */
	public static CommMessage getNext(){
		
		// With an empty ignore list this returns the first stored record.
		return getNext(listaVazia);
		
	}
	
	/**
	 * 
	 * Entrega cada comando armazenado ao processador; chama onEOF se todos foram processados.
	 * 
	 */
	public static void generateCommand(IProcessCommands pc){
		
		try{
			
			DB cmdManager = new DB(DB_COMMMANAGER);

				AliveNotifierCommandServer.rmsCmdFree = cmdManager.getSizeAvailable();
				AliveNotifierCommandServer.rmsCmdSize = cmdManager.getSize();
			
				RecordEnumeration list = cmdManager.enumerate();
				
				boolean hasMoreElements = false;
					
				while(list.hasNextElement()) {

					long recordId = list.nextRecordId();

					final byte[] cmd = cmdManager.get(recordId);

					boolean exec = pc.onCommand(recordId,  cmd);

					// Stops at the first command the processor refuses, and the rest stay stored.
					if( !exec ){
						// Não da para continuar, parar aki!
						hasMoreElements = true;
						break;
					}

				}

				list.destroy();
				
			cmdManager.close();
			
			// onEOF runs only if every record was accepted, which includes an empty store. It does
			// not run after an exception.
			if( hasMoreElements == false ){
				pc.onEOF();
			}
			
		}catch(Exception e){
			LOG.error(e.getMessage(), e);
		}
		
		
		
	}

	/**
	 * 
	 * Retorna o próximo comando que não consta na lista de ignorados.
	 * 
	 * @return
	 */
	public static CommMessage getNext(List<Long> ignoreList){
		
		CommMessage cmdMsg = null;
		
		try{
			
			DB cmdManager = new DB(DB_COMMMANAGER);

				AliveNotifierCommandServer.rmsCmdFree = cmdManager.getSizeAvailable();
				AliveNotifierCommandServer.rmsCmdSize = cmdManager.getSize();
			
				RecordEnumeration list = cmdManager.enumerate();
				
				
				long recordId;

				// -1 quando todos os registros estão na lista de ignorados
				do{
					
					if( !list.hasNextElement() ){
						recordId = -1;
						break;
					}

					recordId = list.nextRecordId();

				}while( verificarListaIgnorar(recordId, ignoreList) );

				list.destroy();
				
					// The record is read before the store is closed.
					final byte[] cmd = recordId > -1 ? cmdManager.get(recordId) : null;
				
			cmdManager.close();
			
			
			// Converter de binario para o objeto de mensagem
			if( cmd != null ){
								
				cmdMsg = CommMessage.getObjectFromBytes(recordId,  cmd);
				
			}
			
		}catch(Exception e){
			LOG.error(e.getMessage(),e);
			// Any failure gives null, the same result as having no command left.
			cmdMsg = null;
		}
		
		return cmdMsg;
	}

	private static boolean verificarListaIgnorar(final long recordId, final List<Long> ignoreList) {
		for( Long idIgnore: ignoreList ){
			if( idIgnore == recordId ){
				return true;
			}
		}
		return false;
	}

	/**
	 * Adiciona a mensagem
	 * @param msg
	 * @return
	 */
	public static boolean add(CommMessage msg) throws IOException{
		
		DB db = new DB(DB_COMMMANAGER);
		
		try{
			
			// The store's id is written back into the message. Failures surface only as
			// exceptions, never as false.
			msg.recordId = db.addRecord(msg.getBytes());

		}finally {
			db.close();
		}
		
		return true;
	}

	public static void zap(Context context){

		DB db = new DB(CommManager.DB_COMMMANAGER);

		db.zap();

		db.close();
	}


}
