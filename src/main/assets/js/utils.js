/*
 * utils.js: avaliado pelo ScriptManager antes de cada script (processos, menu e js/main.js).
 * Dá aos scripts os pacotes do aplicativo e do Android e as classes da API de script.
 */
var br = Packages.br;
var android = Packages.android;
var androidx = Packages.androidx;

var R = br.net.ralredex.ecma.view.R;
var ScriptBroker = br.net.ralredex.ecma.view.script.ScriptBroker;
var ListBroker = br.net.ralredex.ecma.view.script.ListBroker;
