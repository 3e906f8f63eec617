// Stand-in for the OSE back-end: menu definition (1). Lists the service orders on the device; touching one runs it.
function onMain(context, processo) {
    var ordens = br.net.ralredex.api.Processo.getAllToList();
    var rotulos = new java.util.ArrayList();
    for (var i = 0; ordens != null && i < ordens.size(); i++) {
        rotulos.add(ordens.get(i).getDescricao());
    }
    var intent = processo.registrar({
        action: "br.net.ralredex.ecma.view.EcmaScriptListActivity",
        activity: {
            onCreate: function (bundle) {
                this.setTitle("Ordens de serviço");
                this.setListAdapter(new android.widget.ArrayAdapter(this,
                    android.R.layout.simple_list_item_1, rotulos));
            },
            onListItemClick: function (lista, view, posicao, id) {
                ordens.get(posicao).executar(this);
            }
        }
    });
    intent.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK);
    context.startActivity(intent);
}
