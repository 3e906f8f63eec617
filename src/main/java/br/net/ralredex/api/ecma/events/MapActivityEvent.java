package br.net.ralredex.api.ecma.events;

/**
 * Eventos de BaseScriptMapActivity e EcmaScriptMapActivity; o nome de cada constante é o nome da função do script.
 */
public enum MapActivityEvent {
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
    onCameraChange,
    onMapClick,
    onMapLongClick,
    onInfoWindowClick,
    onMarkerClick,
    onMapReady,
    onSearchInfoWindowClick,
    onSearchMarkerClick,
    onNavigationItemSelected
}
