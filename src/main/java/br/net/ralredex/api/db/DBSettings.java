package br.net.ralredex.api.db;

/**
 * Repositório de registros para configurações: em geral um único registro por nome.
 */
public class DBSettings extends DB {

	public DBSettings(String storeName) {
		super(storeName);
	}

	/**
	 * Id do primeiro registro, ou -1 quando o repositório está vazio.
	 */
	public long getFirstRecordId() {
		RecordEnumeration e = enumerate();
		long id = e.hasNextElement() ? e.nextRecordId() : -1;
		e.destroy();
		return id;
	}

	/**
	 * Apaga todos os dados gravados: repositórios de registros e tabelas.
	 */
	public static void resetRms() {
		DB.apagarTudo();
	}

	/**
	 * Grava os dados no primeiro registro do repositório (cria o registro se não houver).
	 */
	public static void gravar(String storeName, byte[] dados) {
		DBSettings settings = new DBSettings(storeName);
		try {
			long id = settings.getFirstRecordId();
			if (id > -1) {
				settings.updateRecord(id, dados);
			} else {
				settings.addRecord(dados);
			}
		} finally {
			settings.close();
		}
	}

	/**
	 * Dados do primeiro registro do repositório, ou null quando não há registro.
	 */
	public static byte[] ler(String storeName) {
		DBSettings settings = new DBSettings(storeName);
		try {
			long id = settings.getFirstRecordId();
			return id > -1 ? settings.get(id) : null;
		} finally {
			settings.close();
		}
	}
}
