package br.net.ralredex.api.ecma.events;

/**
 * Eventos de BaseScriptListActivity; o nome de cada constante é o nome da função do script.
 */
public enum ListActivityEvent {
    onCreate,
    onStart,
    onRestart,
    onResume,
    onPause,
    onStop,
    onDestroy,
    onCreateContextMenu,
    onContextItemSelected,
    onCreateOptionsMenu,
    onPrepareOptionsMenu,
    onOptionsItemSelected,
    onActivityResult,
    onNewIntent,
    onKeyDown,
    onListItemClick,
    onNavigationItemSelected
}
