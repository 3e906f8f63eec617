/*
 * Keeps an ordered list of input items shown in R.id.containerList through an InputItemAdapter.
 * Callers add items with addInputItem, then call bind to display them and setListener to handle
 * taps. In edit mode a tap clears the item's error and opens its edit dialog; otherwise it runs
 * the item's action. currentPosition records the last tapped row for getCurrentInputItem and
 * getCurrentIndex. isValid, getFields and resetValid walk the items in list order.
 */
package br.net.ralredex.ecma.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import br.net.ralredex.api.slf4j.Logs;
import br.net.ralredex.ecma.view.adapter.InputItemAdapter;
import br.net.ralredex.ecma.view.interfaces.IActivityContext;
import br.net.ralredex.ecma.view.interfaces.IActivityResult;
import br.net.ralredex.ecma.view.interfaces.IAdapterInputItem;
import br.net.ralredex.ecma.view.listeners.RefreshListener;

import java.util.ArrayList;
import java.util.Vector;

import org.slf4j.Logger;

/**
 * The same listener is used to know which InputField item was selected.
 * */
public class EcmaListInputScriptActivity extends EcmaScriptActivity implements IActivityContext {

	private static final Logger LOG = Logs.of(EcmaListInputScriptActivity.class);
	public static final String TAG = "EcmaListInputScriptActivity";

	private ListView listView;
	private ArrayList<IAdapterInputItem> items = new ArrayList<IAdapterInputItem>();
	private boolean edit = true;
	private int currentPosition = 0;
	/**
	 * Static, so every instance shares one callback, and the latest setActivityResultCallback call
	 * replaces it for all.
	 */
	private static IActivityResult activityResultCallback;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Calls destroy on each item, then starts an empty list. This also restores a list that
	 * onDestroy set to null.
	 */
	public void removeAll() {
		if (items != null) {
			for (int i = 0; i < items.size(); i++) {
				items.get(i).destroy();
			}
			items = null;
		}
		items = new ArrayList<IAdapterInputItem>();
	}

	/**
	 * Keeps the first number items. Example: with 5 items and number 2, indexes 0 and 1 remain; a
	 * number equal to or above the size leaves the list as is.
	 */
	public void removeStartingFrom(int number) {
		if (number < items.size()) {
			ArrayList<IAdapterInputItem> newItems = new ArrayList<IAdapterInputItem>();
			for (int i = 0; i < number; i++) {
				newItems.add(items.get(i));
			}
			items = newItems;
		}
	}

	@Override
	public void onDestroy() {
		if (LOG.isInfoEnabled()) {
			LOG.info("onDestroy-START");
		}
		if (items != null) {
			for (int i = 0; i < items.size(); i++) {
				items.get(i).destroy();
			}
			// While items is null, addInputItem ignores new items, and removeAll replaces the
			// list.
			items = null;
		}
		super.onDestroy();
	}

	@Override
	public void onResume() {
		if (LOG.isInfoEnabled()) {
			LOG.info("onResume-START");
		}
		super.onResume();
	}

	@Override
	public void onPause() {
		if (LOG.isInfoEnabled()) {
			LOG.info("onPause-START");
		}
		super.onPause();
	}

	public void setEdit(boolean edit) {
		this.edit = edit;
	}

	public boolean getEdit() {
		return edit;
	}

	public ListView getListView() {
		if (listView == null) {
			// Looked up on the first call and cached for later calls.
			listView = (ListView) findViewById(R.id.containerList);
		}
		return listView;
	}

	public void addInputItem(IAdapterInputItem item) {
		if (items == null) {
			return;
		}
		// The edit flag is copied when the item is added, so a later setEdit does not change items
		// already in the list.
		item.setEdit(getEdit());
		items.add(item);
	}

	public void setInputItemEnabled(int index, boolean enabled) {
		if (this.items != null) {
			IAdapterInputItem inputItem = this.items.get(index);
			inputItem.setEnabled(enabled);
		}
	}

	public void setInputItemEnabled(int index, String enabled) {
		// Only "1" or "true", in any letter case, enable the item; any other string disables it.
		boolean isEnabled = enabled.equalsIgnoreCase("1") || enabled.equalsIgnoreCase("true");
		setInputItemEnabled(index, isEnabled);
	}

	public void bind() {
		// Each call builds a new adapter over the current list.
		InputItemAdapter adapter = new InputItemAdapter(this, R.layout.lista_inputitem, items);
		getListView().setAdapter(adapter);
	}

	public void setListener() {
		if (LOG.isInfoEnabled()) {
			LOG.info("setListener-START");
		}
		try {
			getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Stored before the dialog or action runs, so getCurrentInputItem returns the
					// tapped row while it is open.
					currentPosition = position;
					IAdapterInputItem item = items.get(position);
					if ((getEdit())) {
						item.setError(null);
						item.executeEditDialog(EcmaListInputScriptActivity.this, new RefreshListener() {
							@Override
							public void onRefresh() {
								ListView listView = getListView();
								BaseAdapter adapter = (BaseAdapter) listView.getAdapter();
								// The edit dialog only notifies the existing adapter, while the
								// action path below rebinds with a new adapter.
								adapter.notifyDataSetChanged();
							}
						});
					} else {
						item.executeAction(EcmaListInputScriptActivity.this, new RefreshListener() {
							@Override
							public void onRefresh() {
								bind();
							}
						});
					}
				}
			});
		} catch (Exception e) {
			if (LOG.isErrorEnabled()) {
				LOG.error("setListener", e);
			}
		}
	}

	public IAdapterInputItem getCurrentInputItem() {
		// Before any tap this returns the item at position 0.
		return items.get(currentPosition);
	}

	public IAdapterInputItem getInputItem(int index) {
		// Returns null when the index is past the end of the list.
		if (index < items.size()) {
			return items.get(index);
		}
		return null;
	}

	public int getCurrentIndex() {
		return currentPosition;
	}

	public Vector getFields() {
		Vector fields = new Vector();
		for (int i = 0; i < items.size(); i++) {
			// Yields one element per item, in list order, taken from getConteudo.
			fields.addElement(items.get(i).getConteudo());
		}
		return fields;
	}

	public boolean isValid() {
		boolean allValid = true;
		for (int i = 0; i < items.size(); i++) {
			// Obtem o resultado da validacao
			allValid = allValid & items.get(i).isValid();
		}
		// Rebinds so the list is redrawn after validation.
		bind();
		return allValid;
	}

	public void resetValid() {
		// Reseta todos os campos para notificar os erros
		for (int i = 0; i < items.size(); i++) {
			items.get(i).resetValid();
		}
	}

	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (activityResultCallback != null)
			activityResultCallback.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void setActivityResultCallback(final IActivityResult callback) {
		activityResultCallback = callback;
	}

	public void refreshControls() {
		ListView listView = getListView();
		// Expects bind to have already set an adapter on the list.
		BaseAdapter adapter = (BaseAdapter) listView.getAdapter();
		adapter.notifyDataSetChanged();
	}

}
