// Stand-in for the OSE back-end: service-order definition (2). Shows the order and, when confirmed, finishes it
// (the result goes back to the server through the device's queue).
function onMain(context, processo) {
    var os = JSON.parse(String(processo.getContent("{}")));
    br.net.ralredex.ecma.view.app.Gui.yesOrNo(context, processo.getDescricao(),
        "Endereço: " + os.endereco + "\nConcluir esta ordem de serviço?",
        new android.content.DialogInterface.OnClickListener({
            onClick: function (dialogo, botao) {
                os.concluida = String(ScriptBroker.formatDatetime(java.lang.System.currentTimeMillis()));
                processo.setContent(JSON.stringify(os));
                processo.finalizar();
            }
        }), null);
}
