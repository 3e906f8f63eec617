// Stand-in for the OSE back-end: menu definition (1). The home screen: the drawer lists the service orders on the
// device (touching one runs it); the floating actions open the autonomous processes and the synchronisation.
function onMain(context, processo) {
    var ordens = br.net.ralredex.api.Processo.getAllToList();
    var app = br.net.ralredex.ecma.view.app;
    var intent = processo.registrar({
        action: "br.net.ralredex.ecma.view.EcmaScriptActivity",
        activity: {
            onCreate: function (bundle) {
                var tela = this;
                this.setContentView(R.layout.base_script_activity);
                this.setTitle("Ordens de serviço");
                for (var i = 0; ordens != null && i < ordens.size(); i++) {
                    this.addMenu(new br.net.ralredex.ecma.view.entity.MenuDrawer(0, i + 1, i, ordens.get(i).getDescricao()));
                }
                var acao = function (titulo, tela_destino) {
                    var botao = new br.net.ralredex.ecma.view.floating.FloatingActionButton(tela);
                    botao.setTitle(titulo);
                    botao.setIcon(android.R.drawable.ic_menu_more);
                    botao.setOnClickListener(function (view) {
                        tela.startActivity(new android.content.Intent(tela, tela_destino));
                    });
                    return botao;
                };
                this.addActions(acao("Autônomos", app.ListaDefinicaoActivity),
                    acao("Sincronizar", app.SincronizacaoActivity));
            },
            onNavigationItemSelected: function (item) {
                this.closeDrawer();
                ordens.get(item.getItemId() - 1).executar(this);
            }
        }
    });
    intent.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK);
    context.startActivity(intent);
}
