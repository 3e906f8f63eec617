package br.net.ralredex.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import br.net.ralredex.api.R;
import br.net.ralredex.api.entity.Endereco;
import br.net.ralredex.api.interfaces.IGeocoderListener;
import br.net.ralredex.api.slf4j.Logs;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import org.slf4j.Logger;

/**
 * Geocodificação reversa: a latitude/longitude do Endereco vira rua, número, bairro, cidade e CEP
 * no mesmo Endereco.
 */
public class GeocoderBroker {

	private static final Logger LOG = Logs.of(GeocoderBroker.class);

	/** onFail: o Geocoder não devolveu endereço (serviço indisponível, coordenada inválida ou nada encontrado). */
	public static final int FALHA_GEOCODER = 1;

	/**
	 * A consulta (rede) roda numa thread própria; endereco é atualizado e o listener (pode ser
	 * null) é chamado na thread principal.
	 */
	public static void geocoder(final Context context, final Endereco endereco, final IGeocoderListener listener) {
		final double latitude = endereco.getLatitude();
		final double longitude = endereco.getLongitude();
		final Handler principal = new Handler(Looper.getMainLooper());

		new Thread(new Runnable() {
			@Override
			public void run() {
				List<Address> addresses = null;
				String erro = null;
				try {
					addresses = new Geocoder(context, Locale.getDefault()).getFromLocation(latitude, longitude, 1);
				} catch (IOException e) {
					erro = context.getString(R.string.service_not_available);
					LOG.error(erro, e);
				} catch (IllegalArgumentException e) {
					erro = context.getString(R.string.invalid_lat_long_used);
					LOG.error(erro, e);
				}
				if (erro == null && (addresses == null || addresses.isEmpty())) {
					erro = context.getString(R.string.no_address_found);
				}

				final List<Address> encontrados = addresses;
				final String mensagem = erro;
				principal.post(new Runnable() {
					@Override
					public void run() {
						if (mensagem != null) {
							if (listener != null) {
								listener.onFail(FALHA_GEOCODER, mensagem);
							}
							return;
						}
						endereco.setAddress(encontrados.get(0));
						if (listener != null) {
							listener.onFromLocation(endereco, encontrados);
						}
					}
				});
			}
		}, "GeocoderBroker").start();
	}
}
