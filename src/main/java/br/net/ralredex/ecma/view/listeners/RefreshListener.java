/*
 * Callback interface with one method, onRefresh, taking no arguments and returning nothing.
 */
package br.net.ralredex.ecma.view.listeners;

public interface RefreshListener<T> {
	
	void onRefresh();
	
}
