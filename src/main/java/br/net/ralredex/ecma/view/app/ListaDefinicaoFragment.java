/*
 * List of autonomous process definitions. Each resume loads them from
 * DefinicaoProcesso.obterAutonomos into a filterable adapter, and each pause or destroy drops both
 * the adapter and the list. Tapping a row creates a Processo from the matching definition and runs
 * it against the host activity. Loading, clicking and clearing all share listaDefinicao and
 * adapter, so a click after clearing finds a null list and does nothing.
 */
package br.net.ralredex.ecma.view.app;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.ListFragment;

import br.net.ralredex.api.DefinicaoProcesso;
import br.net.ralredex.api.Processo;
import br.net.ralredex.api.slf4j.Logs;
import br.net.ralredex.ecma.view.R;
import br.net.ralredex.ecma.view.adapter.DefinicaoProcessoArrayAdapter;

import java.util.List;

import org.slf4j.Logger;

public class ListaDefinicaoFragment
        extends ListFragment {

    private final static Logger LOG = Logs.of(ListaDefinicaoFragment.class);

    private static final String TAG = "ListaDefinicaoFragment";

    private DefinicaoProcessoArrayAdapter adapter;
    /**
     * The same list the adapter was built from; onListItemClick looks it up by row position.
     */
    private List<DefinicaoProcesso> listaDefinicao = null;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (LOG.isInfoEnabled())
            LOG.info("onResume-START");

        // Carregar dados
        carregarOS();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (LOG.isInfoEnabled())
            LOG.info("onPause-START");

        // Cleared on pause so the next resume loads fresh data.
        clearObject();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        clearObject();
    }

    private void clearObject() {
        if (LOG.isInfoEnabled())
            LOG.info("clearObject-START");
        try {
            // The list view is detached from the adapter before the adapter is emptied.
            setListAdapter(null);
            if (adapter != null)
                adapter.clear();
        } catch (Exception e) {
            LOG.error(e.getMessage(), e);
        } finally {
            // Nulled in finally, even when clearing failed, so later clicks find no list.
            adapter = null;
            listaDefinicao = null;
        }
    }

    @Override
    public void onListItemClick(final ListView l, final View v, int position, final long id) {
        try {
            if (LOG.isInfoEnabled())
                LOG.info("onListItemClick-START");

            //evitar clicar 2x quando em fila
            getListView().setClickable(false);

            if (listaDefinicao != null) {
                // pega item
                DefinicaoProcesso definicaoProcesso = listaDefinicao.get(position);
                if (definicaoProcesso != null) {
                    // A null definition or a null instance is skipped without any message.
                    Processo processo = definicaoProcesso.criarInstancia();
                    if (processo != null)
                        processo.executar(getActivity());
                }
            }
        } catch (Exception e) {
            LOG.error(e.getMessage(), e);
        } finally {
            // Restored in finally so an exception from executar does not leave the list
            // unclickable.
            getListView().setClickable(true);
        }
    }

    /**
     * Carregar dados
     */
    private void carregarOS() {
        try {
            if (LOG.isInfoEnabled())
                LOG.info("carregarOS-START");
            // Disabled while loading and enabled again in finally, even when obterAutonomos throws
            // or returns null.
            getListView().setClickable(false);

            listaDefinicao = DefinicaoProcesso.obterAutonomos();
            // A null result sets no adapter, so after a pause the list stays empty.
            if (listaDefinicao != null) {
                adapter = new DefinicaoProcessoArrayAdapter(getActivity(), R.layout.item_definicao_processo, listaDefinicao);
                setListAdapter(adapter);

                // Adiciona a possibilidade de filtrar os itens desta ListView
                getListView().setTextFilterEnabled(true);
            }
        } catch (Exception e) {
            LOG.error(e.getMessage(), e);
        } finally {
            getListView().setClickable(true);
        }
    }
}
