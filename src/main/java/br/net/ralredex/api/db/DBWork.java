package br.net.ralredex.api.db;

/**
 * Repositório de registros de trabalho (DBInstancia): um repositório por nome de tabela.
 */
public class DBWork extends DB {

	public DBWork(String tableName) {
		super(tableName);
	}
}
