package br.net.ralredex.ecma.view.widget;

import android.content.res.Resources;

import br.net.ralredex.ecma.view.interfaces.IAdapterInputItem;
import br.net.ralredex.ecma.view.listeners.RefreshListener;

/**
 * Parte comum dos itens de formulário: descrição, conteúdo ("" quando nulo), habilitado, visível,
 * erro e o listener de atualização que o adapter registra.
 */
public abstract class InputItemBase implements IAdapterInputItem {

	protected String descricao;
	protected String conteudo;
	protected boolean enabled;
	protected boolean visible = true;
	protected String error;
	protected RefreshListener<IAdapterInputItem> onRefresh;

	@Override
	public void setTheme(Resources.Theme theme) {
		// A linha é criada com o contexto da atividade, que já usa este tema.
	}

	@Override
	public String getConteudo() {
		return conteudo;
	}

	@Override
	public void setConteudo(String conteudo) {
		this.conteudo = conteudo == null ? "" : conteudo;
	}

	@Override
	public String getDescricao() {
		return descricao;
	}

	@Override
	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}

	@Override
	public void setVisibility(boolean visible) {
		this.visible = visible;
	}

	@Override
	public void setEdit(boolean edit) {
		// Quem decide entre diálogo (edição) e ação é a lista que hospeda o item.
	}

	@Override
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	@Override
	public void setError(String errorText) {
		this.error = errorText;
	}

	@Override
	public void resetValid() {
		this.error = null;
	}

	@Override
	public void setOnRefresh(RefreshListener<IAdapterInputItem> onRefresh) {
		this.onRefresh = onRefresh;
	}
}
