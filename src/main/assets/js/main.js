/*
 * main.js: script do BaseScriptTestActivity (harness de desenvolvimento), avaliado depois de utils.js.
 */
android.util.Log.i("main.js", "Motor de script iniciado");
