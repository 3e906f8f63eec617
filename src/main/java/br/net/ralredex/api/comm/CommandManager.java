package br.net.ralredex.api.comm;

import android.content.Context;

import br.net.ralredex.api.Identificacao;
import br.net.ralredex.api.Server;
import br.net.ralredex.api.exception.OSEException;
import br.net.ralredex.api.interfaces.IOSEApi;
import br.net.ralredex.api.services.OSEController;
import br.net.ralredex.api.slf4j.Logs;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import org.slf4j.Logger;

/**
 * Autenticação no servidor (LGN). A resposta aceita traz a configuração (Identificacao,
 * Configuracao e DefinicaoProcesso), que é carregada e salva pelo OSEController.
 */
public class CommandManager {

	private static final Logger LOG = Logs.of(CommandManager.class);

	public static final byte LOGIN_ACEITO = 0;
	public static final byte LOGIN_RECUSADO = 1;
	public static final byte LOGIN_ERRO = 2;

	/**
	 * Retorna null quando o login foi aceito, ou a mensagem de erro. Uma recusa com código
	 * (licença = 60000) vem como OSEException.
	 *
	 * @param forcar true quando é só a atualização da configuração de um aparelho já autenticado
	 */
	public static String login(Context context, String licenca, String usuario, boolean forcar) throws OSEException {
		BrokerResponse broker;
		try {
			IOSEApi oseApi = OSEController.getController().oseApi;
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);
			dos.writeUTF(usuario != null ? usuario : "");
			dos.writeUTF(licenca != null ? licenca : "");
			dos.writeInt(Identificacao.sessao);
			dos.writeByte(oseApi.getVersaoProtocolo());
			dos.writeUTF(oseApi.getBuild() != null ? oseApi.getBuild() : "");
			dos.writeByte(forcar ? 1 : 0);
			dos.close();

			broker = HttpHelper.communicateViaPost2(Server.url + "LGN", baos.toByteArray());
		} catch (Exception e) {
			LOG.error("login", e);
			return "Falha de comunicação: " + e.getMessage();
		}

		if (broker.codigoResposta != 200) {
			return "Falha de comunicação (HTTP " + broker.codigoResposta + ")";
		}
		if (broker.buffer == null || broker.buffer.length == 0) {
			return "Resposta inválida do servidor";
		}

		try {
			DataInputStream dis = new DataInputStream(new ByteArrayInputStream(broker.buffer));
			byte resultado = dis.readByte();
			switch (resultado) {
				case LOGIN_ACEITO:
					OSEController controller = OSEController.getController();
					controller.carregarConfiguracao(dis);
					controller.salvarConfiguracao(context);
					return null;
				case LOGIN_RECUSADO:
					return dis.readUTF();
				case LOGIN_ERRO:
					int errorId = dis.readInt();
					throw new OSEException(dis.readUTF(), errorId);
				default:
					return "Resposta inválida do servidor";
			}
		} catch (OSEException e) {
			throw e;
		} catch (Exception e) {
			LOG.error("login", e);
			return "Resposta inválida do servidor";
		}
	}

	/**
	 * Refaz o login com o usuário e a licença guardados para receber de novo a configuração
	 * (após a troca de versão do aplicativo). True só quando o servidor aceitou.
	 */
	public static boolean forceUpdateConfigurationByLogin() {
		try {
			return login(OSEController.getApplicationContext(), Identificacao.licenca, Identificacao.usuario, true) == null;
		} catch (Exception e) {
			LOG.error("forceUpdateConfigurationByLogin", e);
			return false;
		}
	}
}
