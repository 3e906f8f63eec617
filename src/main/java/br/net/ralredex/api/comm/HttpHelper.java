package br.net.ralredex.api.comm;

import br.net.ralredex.api.slf4j.Logs;
import br.net.ralredex.api.util.Utils;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.slf4j.Logger;

/**
 * Chamadas HTTP ao servidor (OkHttp). As síncronas bloqueiam a thread chamadora; as assíncronas
 * entregam o resultado ao Callback numa thread do OkHttp.
 */
public class HttpHelper {

	private static final Logger LOG = Logs.of(HttpHelper.class);

	private static final MediaType BINARIO = MediaType.parse("application/octet-stream");

	private static final MediaType TEXTO = MediaType.parse("text/plain; charset=utf-8");

	private static final OkHttpClient client = new OkHttpClient.Builder()
			.connectTimeout(30, TimeUnit.SECONDS)
			.readTimeout(30, TimeUnit.SECONDS)
			.writeTimeout(30, TimeUnit.SECONDS)
			.build();

	/**
	 * Monta a requisição; envia o cabeçalho x-api-key quando o aplicativo usa chave de API.
	 */
	private static Request criarRequest(String url, RequestBody body) {
		Request.Builder builder = new Request.Builder().url(url);
		String apiKey = Utils.getReadApiKeyAssets("");
		if (!Utils.nullOrEmpty(apiKey)) {
			builder.header("x-api-key", apiKey.trim());
		}
		if (body != null) {
			builder.post(body);
		}
		return builder.build();
	}

	private static BrokerResponse executar(Request request) throws IOException {
		if (LOG.isDebugEnabled()) {
			LOG.debug(request.method() + " " + request.url());
		}
		Response response = client.newCall(request).execute();
		try {
			ResponseBody body = response.body();
			return new BrokerResponse(response.code(), body != null ? body.bytes() : null);
		} finally {
			response.close();
		}
	}

	/**
	 * GET síncrono; retorna o código HTTP e o corpo.
	 */
	public static BrokerResponse communicateViaGet2(String url) throws IOException {
		return executar(criarRequest(url, null));
	}

	/**
	 * GET síncrono; retorna o corpo, ou null quando a resposta não é 200.
	 */
	public static byte[] communicateViaGet(String url) throws IOException {
		BrokerResponse broker = communicateViaGet2(url);
		return broker.codigoResposta == 200 ? broker.buffer : null;
	}

	/**
	 * POST síncrono de binário; retorna o código HTTP e o corpo.
	 */
	public static BrokerResponse communicateViaPost2(String url, byte[] data) throws IOException {
		return executar(criarRequest(url, RequestBody.create(BINARIO, data != null ? data : new byte[0])));
	}

	/**
	 * POST síncrono de binário; retorna o corpo, ou null quando a resposta não é 200.
	 */
	public static byte[] communicateViaPost(String url, byte[] data) throws IOException {
		BrokerResponse broker = communicateViaPost2(url, data);
		return broker.codigoResposta == 200 ? broker.buffer : null;
	}

	/**
	 * POST síncrono de binário; true quando o servidor responde 200.
	 */
	public static boolean communicateViaPost3(String url, byte[] data) throws IOException {
		return communicateViaPost2(url, data).codigoResposta == 200;
	}

	/**
	 * GET assíncrono.
	 */
	public static void httpGet(String url, Callback callback) {
		client.newCall(criarRequest(url, null)).enqueue(callback);
	}

	/**
	 * POST assíncrono de texto (UTF-8).
	 */
	public static void httpPost(String url, String body, Callback callback) {
		client.newCall(criarRequest(url, RequestBody.create(TEXTO, body != null ? body : ""))).enqueue(callback);
	}

	/**
	 * POST assíncrono de binário.
	 */
	public static void httpPost(String url, byte[] body, Callback callback) {
		client.newCall(criarRequest(url, RequestBody.create(BINARIO, body != null ? body : new byte[0]))).enqueue(callback);
	}
}
