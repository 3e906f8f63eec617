package br.net.ralredex.osemaps;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Geometria WKT (POLYGON, MULTIPOLYGON) para os scripts. No WKT cada coordenada é
 * "x y" = "longitude latitude".
 */
public final class OseGeoUtils {

	private OseGeoUtils() {
	}

	/**
	 * Diz se a posição (lat, lng) está dentro da geometria: no polígono externo e fora dos seus
	 * furos. WKT que não se consegue ler lança Exception.
	 */
	public static boolean isPointInWKT(String wkt, double lat, double lng) throws Exception {
		String texto = wkt.trim().toUpperCase(Locale.ROOT);
		int abre = texto.indexOf('(');
		if (abre < 0) {
			throw new Exception("WKT inválido: " + wkt);
		}
		String tipo = texto.substring(0, abre).trim();
		try {
			int[] pos = {abre};
			List<Object> corpo = lista(texto, pos);
			switch (tipo) {
				case "POLYGON":
					return dentroPoligono(corpo, lng, lat);
				case "MULTIPOLYGON":
					for (Object poligono : corpo) {
						if (dentroPoligono((List<Object>) poligono, lng, lat)) {
							return true;
						}
					}
					return false;
				default:
					throw new Exception("Geometria WKT não suportada: " + tipo);
			}
		} catch (RuntimeException e) {
			throw new Exception("WKT inválido: " + wkt, e);
		}
	}

	/**
	 * Lê "(item, item, ...)" a partir de pos, que aponta para o '('; cada item é outra lista ou
	 * uma coordenada "x y [z [m]]" (guarda x e y). Ao terminar, pos fica depois do ')'.
	 */
	private static List<Object> lista(String texto, int[] pos) throws Exception {
		List<Object> itens = new ArrayList<Object>();
		pos[0]++;
		while (true) {
			pularEspacos(texto, pos);
			if (texto.charAt(pos[0]) == '(') {
				itens.add(lista(texto, pos));
			} else {
				int fim = pos[0];
				while (fim < texto.length() && texto.charAt(fim) != ',' && texto.charAt(fim) != ')') {
					fim++;
				}
				String[] numeros = texto.substring(pos[0], fim).trim().split("\\s+");
				if (numeros.length < 2) {
					throw new Exception("Coordenada WKT inválida: " + texto.substring(pos[0], fim));
				}
				itens.add(new double[]{Double.parseDouble(numeros[0]), Double.parseDouble(numeros[1])});
				pos[0] = fim;
			}
			pularEspacos(texto, pos);
			char c = texto.charAt(pos[0]++);
			if (c == ')') {
				return itens;
			}
			if (c != ',') {
				throw new Exception("WKT inválido perto da posição " + pos[0]);
			}
		}
	}

	private static void pularEspacos(String texto, int[] pos) {
		while (pos[0] < texto.length() && Character.isWhitespace(texto.charAt(pos[0]))) {
			pos[0]++;
		}
	}

	/**
	 * O primeiro anel é o contorno; os demais são furos.
	 */
	private static boolean dentroPoligono(List<Object> aneis, double x, double y) {
		if (!dentroAnel((List<Object>) aneis.get(0), x, y)) {
			return false;
		}
		for (int i = 1; i < aneis.size(); i++) {
			if (dentroAnel((List<Object>) aneis.get(i), x, y)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Par-ou-ímpar: conta quantos lados do anel uma semirreta horizontal a partir de (x, y) cruza.
	 */
	private static boolean dentroAnel(List<Object> anel, double x, double y) {
		boolean dentro = false;
		for (int i = 0, j = anel.size() - 1; i < anel.size(); j = i++) {
			double[] a = (double[]) anel.get(i);
			double[] b = (double[]) anel.get(j);
			if ((a[1] > y) != (b[1] > y) && x < (b[0] - a[0]) * (y - a[1]) / (b[1] - a[1]) + a[0]) {
				dentro = !dentro;
			}
		}
		return dentro;
	}
}
