package br.net.ralredex.api.db;

import java.util.List;

/**
 * Percorre os ids de um repositório de registros, na ordem em que foram gravados. Os ids são
 * lidos quando a enumeração é criada.
 */
public class RecordEnumeration {

	private List<Long> ids;
	private int posicao = 0;

	RecordEnumeration(List<Long> ids) {
		this.ids = ids;
	}

	public boolean hasNextElement() {
		return ids != null && posicao < ids.size();
	}

	public long nextRecordId() {
		return ids.get(posicao++);
	}

	public void destroy() {
		ids = null;
	}
}
