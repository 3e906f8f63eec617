/*
 * Shows the Processo list from Processo.getAllToList and runs the one the user taps. The list is
 * rebuilt on every onResume and dropped in onPause and onDestroy, so each return to the foreground
 * fetches it again. The processos field and adapter are shared by loading, clearing and click
 * handling. A tap reloads the chosen Processo by its key and executes it against the host
 * activity.
 */
package br.net.ralredex.ecma.view.app;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.ListFragment;

import br.net.ralredex.api.Processo;
import br.net.ralredex.api.slf4j.Logs;
import br.net.ralredex.ecma.view.R;
import br.net.ralredex.ecma.view.adapter.ProcessoArrayAdapter;

import java.util.List;

import org.slf4j.Logger;

public class ListaOrdemServicoFragment extends ListFragment {

	private static final String TAG = "ListaOrdemServicoFragment";
	
	private static final Logger LOG = Logs.of(ListaOrdemServicoFragment.class);
	private List<Processo> processos = null;
	private ProcessoArrayAdapter adapter = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		if (LOG.isInfoEnabled()) 
			LOG.info("onResume-START");
		
		carregarOS();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
		if (LOG.isInfoEnabled()) 
			LOG.info("onPause-START");

		clearObject();
	}
	
	@Override
	public void onDestroy() {
		
		if (LOG.isInfoEnabled()) 
			LOG.info("onDestroy-START");
		
		clearObject();
		super.onDestroy();
	}
	
	/**
	 * Detaches the adapter from the list before emptying it, so the view is never bound to a
	 * cleared adapter. The finally block nulls both fields even if clear throws. On the destroy
	 * path this runs twice, once from onPause and once from onDestroy; the second call finds
	 * adapter null and only resets the fields.
	 */
	private void clearObject() {
		
		if (LOG.isInfoEnabled()) 
			LOG.info("clearObject-START");
		
		try {
			setListAdapter(null);
			if (adapter != null) {
				adapter.clear();
			}
		} catch (Exception ex) {
			LOG.error(ex.getMessage(), ex);
		} finally {
			adapter = null;
			processos = null;
		}
	}
	
	private void carregarOS() {

		if (LOG.isInfoEnabled()) 
			LOG.info("carregarOS-START");
		
		try {
			// Clicks stay off while loading and are turned back on in finally, even when loading
			// throws. A null list leaves no adapter set, because onPause already cleared the old
			// one.
			getListView().setClickable(false);

			processos = Processo.getAllToList();
			if (processos != null) {
				
				adapter = new ProcessoArrayAdapter(
						getActivity(), 
						R.layout.item_processo_detalhado,
						processos);
				setListAdapter(adapter);
				getListView().setTextFilterEnabled(true);
			}
		} catch (Exception ex) {
			LOG.error(ex.getMessage(), ex);
		} finally {
			getListView().setClickable(true);
		}
	}

	@Override
    public void onListItemClick(ListView l, View v, int position, long id) {
    	try {
        	if (LOG.isInfoEnabled()) LOG.info("onListItemClick-START");
        	
    		getListView().setClickable(false);
        	
        	
    		// processos is null between onPause and the next onResume, or when loading returned
    		// null; a tap in that state does nothing.
    		if (processos != null) {
    			
    			Processo processo = processos.get(position);
    			if (processo != null) {
    				// Reloads the item by its key, so the executed object reflects current stored
    				// state rather than the snapshot shown in the list; a null reload is silently
    				// skipped.
    				processo = Processo.carregar(processo.key);
    				
    				if (processo != null) {
    					processo.executar(getActivity());
                    }
    			}
    		}
			
		} catch (Exception ex) {
			LOG.error(ex.getMessage(), ex);
		} finally {
			getListView().setClickable(true);
		}
	}
}
