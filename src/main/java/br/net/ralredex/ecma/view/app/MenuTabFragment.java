/*
 * Builds a tab activity with three tabs, for listing orders, starting an order and configuration.
 * Each tab's content is an Intent for a class; the second and third tabs both point to
 * ListaDefinicaoFragment. The static activityCount is incremented in every onCreate and logged in
 * onDestroy and onRestart. The activity registers itself as the tab-change listener, and
 * onTabChanged only fetches the tab host.
 */
package br.net.ralredex.ecma.view.app;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TabHost;

import br.net.ralredex.api.slf4j.Logs;
import br.net.ralredex.ecma.view.R;

import org.slf4j.Logger;

public class MenuTabFragment extends TabActivity implements TabHost.OnTabChangeListener {

	private static final Logger LOG = Logs.of(MenuTabFragment.class);

    /**
     * Static, so it is shared by all instances and survives them. It is only ever incremented
     * here, so it counts creations over the process lifetime, not live instances.
     */
    public static int activityCount = 0;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	
        super.onCreate(savedInstanceState);
        activityCount++;
        
        TabHost tabHost = getTabHost();
        tabHost.addTab(tabHost
				.newTabSpec("ListarOS")
				.setIndicator(
						"Listar OS",
						getResources().getDrawable(
								R.drawable.menu_listar_os_32x32))
				.setContent(
						new Intent(this, ListaOrdemServicoFragment.class)));
		tabHost.addTab(tabHost
				.newTabSpec("IniciarOS")
				.setIndicator(
						"Iniciar OS",
						getResources().getDrawable(
								R.drawable.menu_iniciar_os_32x32))
				.setContent(
						new Intent(this, ListaDefinicaoFragment.class)));
		tabHost.addTab(tabHost
				.newTabSpec("Configuracao")
				.setIndicator(
						"Configuração",
						getResources().getDrawable(
								R.drawable.menu_config_32x32))
				.setContent(
						new Intent(this, ListaDefinicaoFragment.class)));
		tabHost.setOnTabChangedListener(this);
    }
    
    @Override
    protected void onDestroy() {
    	
        super.onDestroy();
        LOG.info("MenuTabFragment.onDestroy - ActivityCount", Integer.toString(activityCount));
    }

    @Override
    protected void onRestart() {
    	
        super.onRestart();
        LOG.info("MenuTabFragment.onRestart - ActivityCount", Integer.toString(activityCount));
    }
    
    @Override
    public void onTabChanged(String tabId) {
    	
    	getTabHost();
    }
}
