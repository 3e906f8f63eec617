package br.net.ralredex.api.comm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import br.net.ralredex.api.ListaDefinicao;
import br.net.ralredex.api.Processo;
import br.net.ralredex.ecma.view.entity.ListaItem;
import br.net.ralredex.ecma.view.interfaces.IListaItemListener;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class CommServerDataTest extends CommTestBase {

	/**
	 * A callback that stores null never ends the wait, and esperar then fails after its 600 tries.
	 */
	private <T> T resposta(String oQue, Consumer<AtomicReference<T>> pedido) throws Exception {
		AtomicReference<T> r = new AtomicReference<>();
		pedido.accept(r);
		esperar(oQue, () -> r.get() != null);
		return r.get();
	}

	private List<String> lista(Consumer<IListaItemListener> pedido) throws Exception {
		// Each item's descricao is copied out, so the comparisons are over plain strings.
		return resposta("lista", r -> pedido.accept(itens -> {
			List<String> nomes = new ArrayList<>();
			itens.forEach(item -> nomes.add(item.descricao));
			r.set(nomes);
		}));
	}

	@Test
	public void acoesDoProcessoRespondemComOsDadosDoServidor() throws Exception {
		sessaoGravada(1, 100, 5001);
		ciclo();
		Processo os = Processo.getByKey(9001);

		// Action 1 with the text "padaria" must succeed with a reply starting with "[" that holds
		// only the matching customer.
		String consulta = resposta("ação consulta", r -> os.executarAcao(1, "padaria", (ok, texto) -> r.set(ok + " " + texto)));
		assertTrue(consulta, consulta.startsWith("true [") && consulta.contains("Padaria Boa Massa") && !consulta.contains("Mercado"));
		// Action 2 through executarAcaoDB must report success and, as a side effect, bring list 20
		// to version 1.
		assertTrue(resposta("ação banco", r -> os.executarAcaoDB(2, "", (ok, texto) -> r.set(ok))));
		assertEquals(1, ListaDefinicao.getVersao(20));
		// The second recorded action carries the action id together with the process's piid and
		// pdid.
		assertTrue(backend.acoes().get(1), backend.acoes().get(1).startsWith("aId=2 piid=9001 pdid=2"));
	}

	@Test
	public void listasDosSeletoresVemDoServidor() throws Exception {
		sessaoGravada(1, 100, 5001);
		assertEquals(List.of("Instalação", "Manutenção", "Retirada"), lista(l -> ListaItem.loadSimple(app, 10, l)));
		// Filtering list 10 by "man" keeps only one of its three items.
		assertEquals(List.of("Manutenção"), lista(l -> ListaItem.loadFilter(app, 10, 0, "man", l)));
		assertEquals(List.of("João Pessoa"), lista(l -> ListaItem.loadCascade(app, 12, 2, l)));
		assertEquals(List.of("Cabo coaxial 5 m", "Cabo de rede 10 m"),
				lista(l -> ListaItem.loadComplex(app, 13, 7, new String[]{"cabo"}, l)));
		// The complex load must also be confirmed to the server with session 5001, list 13 and
		// item 7.
		assertTrue(backend.confirmacoes().stream().anyMatch(c -> c.startsWith("GCRLDv3 sessao=5001 ldid=13 liId=7")));
	}

	/** Sem rede, cada seletor avisa na thread principal (issue 26 #58, #66, #76). */
	@Test
	public void listasSemRedeAvisamSemDerrubarOApp() throws Exception {
		sessaoGravada(1, 100, 5001);
		backend.stop();
		List<Consumer<IListaItemListener>> pedidos = List.of(l -> ListaItem.loadSimple(app, 10, l),
				l -> ListaItem.loadCascade(app, 12, 2, l), l -> ListaItem.loadComplex(app, 13, 7, new String[]{"cabo"}, l));
		for (int i = 0; i < pedidos.size(); i++) {
			// Toasts are counted cumulatively, so request i is done when the count reaches i + 1;
			// the cascade request, for example, waits for 2. The listener is empty because only
			// the warning is checked.
			int avisos = i + 1;
			pedidos.get(i).accept(itens -> {
			});
			esperar("aviso " + avisos, () -> ShadowToast.shownToastCount() == avisos);
		}
	}
}
