/*
 * Shows every process definition returned by DefinicaoProcesso.getAll in a list that can be
 * filtered by typed text. The definitions are loaded once the host activity has been created.
 */
package br.net.ralredex.ecma.view.app;

import android.os.Bundle;

import androidx.fragment.app.ListFragment;

import br.net.ralredex.api.DefinicaoProcesso;
import br.net.ralredex.api.slf4j.Logs;
import br.net.ralredex.ecma.view.R;
import br.net.ralredex.ecma.view.adapter.DefinicaoProcessoArrayAdapter;

import java.util.List;

import org.slf4j.Logger;

public class ProcessoDefinicaoFragment extends ListFragment {

    private static final String TAG = "ProcessoDefinicaoFragment";
    private static final Logger LOG = Logs.of(ProcessoDefinicaoFragment.class);
    private List<DefinicaoProcesso> definicaoProcesso = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loading waits until this point because setting the adapter and calling getListView need
        // the fragment's view and its activity.
        carregarProcessoDefinicao();
    }

    private void carregarProcessoDefinicao() {
        try {
            definicaoProcesso = DefinicaoProcesso.getAll();
            // A null result leaves the list without an adapter, so no items are shown.
            if (definicaoProcesso != null) {
                //Criando e setando o adaptador da ListView
                setListAdapter(new DefinicaoProcessoArrayAdapter(
                        getActivity(), R.layout.item_definicao_processo,
                        definicaoProcesso));
                // Usar uma lista de texto para filtrar os itens
                getListView().setTextFilterEnabled(true);
            }
        } catch (Exception ex) {
            // Any failure while loading or binding is only logged, and the screen stays open
            // instead of crashing.
            LOG.error(ex.getMessage(), ex);
        }
    }
}
