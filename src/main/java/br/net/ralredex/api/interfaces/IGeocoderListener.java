package br.net.ralredex.api.interfaces;

import android.location.Address;

import br.net.ralredex.api.entity.Endereco;

import java.util.List;

/**
 * Retorno de GeoBroker.loadLocation e GeocoderBroker.geocoder: o Endereco chega preenchido com a
 * posição (onLocation / onLastKnownLocation) e, com geocodificação, com o endereço (onFromLocation).
 */
public interface IGeocoderListener {

	void onLocation(Endereco endereco);

	void onLastKnownLocation(Endereco endereco);

	void onFail(int code, String message);

	void onFromLocation(Endereco endereco, List<Address> addresses);
}
