package br.net.ralredex.api.comm;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;

import br.net.ralredex.api.Server;
import br.net.ralredex.api.slf4j.Logs;
import br.net.ralredex.api.socket.CommunicatorSocket;
import br.net.ralredex.api.socket.SocketController;
import br.net.ralredex.api.util.NetworkHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.slf4j.Logger;

/**
 * Motor de comunicação: cada init() roda um ciclo numa thread de trabalho (envia a fila, os
 * arquivos, o "alive" e busca o que o servidor tem pendente). Mantém também a conexão de
 * notificação online (socket de presença).
 */
public class AsyncCommunication implements Runnable {

	private static final Logger LOG = Logs.of(AsyncCommunication.class);

	/**
	 * Limite de consultas Bv6 num ciclo (cada consulta traz um comando).
	 */
	private static final int MAXIMO_CONSULTAS = 100;

	public Thread thread;

	public boolean redeConectada;

	/**
	 * Conexão de notificação online; null enquanto desconectado.
	 */
	public CommunicatorSocket webSocket;

	public Calendar ultimaConexaoWebSocket;

	public Calendar ultimaComunicacaoWebSocket;

	private final Context context;

	private volatile boolean finish = true;

	private List<CommandServer> servidores;

	private SincronizacaoServer sincronizacaoServer;

	private SocketController socketController;

	public AsyncCommunication(Context context) {
		this.context = context;
	}

	public void configure() {
		servidores = new ArrayList<CommandServer>();
		servidores.add(new BinaryCommandServer(context, this));
		servidores.add(new ArquivoCommandServer(context, this));
		servidores.add(new TransferWithValidationCommandServer(context, this));
		servidores.add(new AliveNotifierCommandServer(context, this));
		sincronizacaoServer = new SincronizacaoServer(context, this);

		// O SocketController trata as mensagens do socket (e escreve nele) no Looper da thread que
		// o cria: uma thread própria, fora da thread principal. O primeiro ciclo já o encontra criado.
		HandlerThread handlerThread = new HandlerThread("NotificacaoOnline");
		handlerThread.start();
		final CountDownLatch criado = new CountDownLatch(1);
		new Handler(handlerThread.getLooper()).post(new Runnable() {
			@Override
			public void run() {
				socketController = new SocketController();
				criado.countDown();
			}
		});
		try {
			criado.await();
		} catch (InterruptedException e) {
			LOG.warn("configure: " + e.toString());
		}
	}

	/**
	 * Inicia um ciclo, a não ser que um já esteja rodando.
	 */
	public synchronized void init() {
		if (thread != null && thread.isAlive()) {
			return;
		}
		finish = false;
		thread = new Thread(this, "AsyncCommunication");
		thread.start();
	}

	public boolean isFinish() {
		return finish;
	}

	@Override
	public void run() {
		try {
			redeConectada = NetworkHelper.isNetworkConnected(false);
			if (redeConectada) {
				conectarNotificacaoOnline();
				for (CommandServer servidor : servidores) {
					servidor.processar();
				}
			}
			// Sem rede o SincronizacaoServer marca status 4 e tenta mesmo assim.
			int consultas = 0;
			do {
				sincronizacaoServer.processar();
			} while (sincronizacaoServer.status == 2 && ++consultas < MAXIMO_CONSULTAS);
		} catch (Exception e) {
			LOG.error(e.getMessage(), e);
		} finally {
			synchronized (this) {
				thread = null;
				finish = true;
			}
		}
	}

	/**
	 * Conecta o socket de presença no mesmo host do servidor (url_base), se ainda não conectado.
	 */
	private void conectarNotificacaoOnline() {
		if (webSocket != null || socketController == null) {
			return;
		}
		try {
			SocketController.SERVER_IP = Uri.parse(Server.urlBase).getHost();
			socketController.connect();
			CommunicatorSocket socket = socketController.getCommunicatorSocket();
			if (socket != null && socket.getSocket() != null) {
				webSocket = socket;
				ultimaConexaoWebSocket = Calendar.getInstance();
				ultimaComunicacaoWebSocket = ultimaConexaoWebSocket;
			}
		} catch (Exception e) {
			LOG.warn("conectarNotificacaoOnline: " + e.toString());
		}
	}
}
