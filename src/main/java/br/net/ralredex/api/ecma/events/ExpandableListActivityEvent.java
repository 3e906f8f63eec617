package br.net.ralredex.api.ecma.events;

/**
 * Eventos de BaseScriptExpandableListActivity; o nome de cada constante é o nome da função do script.
 */
public enum ExpandableListActivityEvent {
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
    onChildClick,
    onGroupClick,
    onGroupCollapse,
    onGroupExpand,
    onNavigationItemSelected
}
