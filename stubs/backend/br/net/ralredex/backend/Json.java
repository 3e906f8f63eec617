// Stand-in for the OSE back-end: the smallest JSON reader/writer its data files and action answers need.
package br.net.ralredex.backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Lê JSON em Map/List/String/Double/Boolean/null e escreve esses mesmos tipos de volta. */
final class Json {

	private final String s;
	private int i;

	private Json(String s) {
		this.s = s;
	}

	static Object ler(String texto) {
		Json j = new Json(texto);
		Object v = j.valor();
		j.espacos();
		if (j.i != j.s.length()) {
			throw j.erro("conteúdo após o fim");
		}
		return v;
	}

	private Object valor() {
		espacos();
		char c = s.charAt(i);
		if (c == '{') {
			Map<String, Object> m = new LinkedHashMap<>();
			i++;
			espacos();
			if (s.charAt(i) == '}') {
				i++;
				return m;
			}
			do {
				espacos();
				String k = texto();
				espacos();
				esperar(':');
				m.put(k, valor());
				espacos();
			} while (s.charAt(i++) == ',');
			if (s.charAt(i - 1) != '}') {
				throw erro("esperado }");
			}
			return m;
		}
		if (c == '[') {
			List<Object> l = new ArrayList<>();
			i++;
			espacos();
			if (s.charAt(i) == ']') {
				i++;
				return l;
			}
			do {
				l.add(valor());
				espacos();
			} while (s.charAt(i++) == ',');
			if (s.charAt(i - 1) != ']') {
				throw erro("esperado ]");
			}
			return l;
		}
		if (c == '"') {
			return texto();
		}
		for (String p : new String[]{"true", "false", "null"}) {
			if (s.startsWith(p, i)) {
				i += p.length();
				return p.equals("null") ? null : Boolean.valueOf(p);
			}
		}
		int ini = i;
		while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) {
			i++;
		}
		if (ini == i) {
			throw erro("valor inválido");
		}
		return Double.valueOf(s.substring(ini, i));
	}

	private String texto() {
		esperar('"');
		StringBuilder b = new StringBuilder();
		char c;
		while ((c = s.charAt(i++)) != '"') {
			if (c == '\\') {
				c = s.charAt(i++);
				switch (c) {
					case 'n': b.append('\n'); break;
					case 't': b.append('\t'); break;
					case 'r': b.append('\r'); break;
					case 'b': b.append('\b'); break;
					case 'f': b.append('\f'); break;
					case 'u': b.append((char) Integer.parseInt(s.substring(i, i + 4), 16)); i += 4; break;
					default: b.append(c);
				}
			} else {
				b.append(c);
			}
		}
		return b.toString();
	}

	private void esperar(char c) {
		if (s.charAt(i++) != c) {
			throw erro("esperado " + c);
		}
	}

	private void espacos() {
		while (i < s.length() && Character.isWhitespace(s.charAt(i))) {
			i++;
		}
	}

	private IllegalArgumentException erro(String msg) {
		return new IllegalArgumentException("JSON: " + msg + " na posição " + i);
	}

	static String escrever(Object v) {
		StringBuilder b = new StringBuilder();
		escrever(b, v);
		return b.toString();
	}

	private static void escrever(StringBuilder b, Object v) {
		if (v instanceof Map) {
			b.append('{');
			String sep = "";
			for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
				b.append(sep);
				escrever(b, String.valueOf(e.getKey()));
				b.append(':');
				escrever(b, e.getValue());
				sep = ",";
			}
			b.append('}');
		} else if (v instanceof List) {
			b.append('[');
			String sep = "";
			for (Object o : (List<?>) v) {
				b.append(sep);
				escrever(b, o);
				sep = ",";
			}
			b.append(']');
		} else if (v instanceof String) {
			b.append('"');
			for (char c : ((String) v).toCharArray()) {
				if (c == '"' || c == '\\') {
					b.append('\\').append(c);
				} else if (c < 0x20) {
					b.append(String.format("\\u%04x", (int) c));
				} else {
					b.append(c);
				}
			}
			b.append('"');
		} else if (v instanceof Double && ((Double) v) == Math.rint((Double) v) && !Double.isInfinite((Double) v)) {
			b.append(((Double) v).longValue());
		} else {
			b.append(v);
		}
	}
}
