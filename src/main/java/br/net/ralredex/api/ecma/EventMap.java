package br.net.ralredex.api.ecma;

import java.util.HashMap;
import java.util.Map;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

/**
 * Liga os eventos de E às funções do script com o mesmo nome (event.name()).
 * Sem função para o evento, nada é chamado e o retorno é Boolean.FALSE, pois quem desembrulha o
 * resultado (onKeyDown) espera um boolean.
 */
public class EventMap<E extends Enum<E>> {

	private final Map<String, Function> listeners = new HashMap<String, Function>();

	public static <E extends Enum<E>> EventMap<E> create(Class<E> eventType) {
		return new EventMap<E>();
	}

	public void addListener(String eventName, Function function) {
		listeners.put(eventName, function);
	}

	/**
	 * Chama a função registrada por addListener, no escopo em que ela foi definida.
	 */
	public Object invoke(Object thisObj, E event, Object... args) {
		Function function = listeners.get(event.name());
		if (function == null) {
			return Boolean.FALSE;
		}
		return call(function, function.getParentScope(), thisObj, args);
	}

	/**
	 * Chama a função global do escopo do script (onMain, onMainBackground); não usa addListener.
	 */
	public Object invoke2(ScriptableObject scope, Object thisObj, E event, Object... args) {
		Object function = ScriptableObject.getProperty(scope, event.name());
		if (!(function instanceof Function)) {
			return Boolean.FALSE;
		}
		return call((Function) function, scope, thisObj, args);
	}

	private static Object call(Function function, Scriptable scope, Object thisObj, Object[] args) {
		Context cx = ScriptBuilder.enter();
		try {
			Object[] jsArgs = new Object[args.length];
			for (int i = 0; i < args.length; i++) {
				jsArgs[i] = Context.javaToJS(args[i], scope);
			}
			Scriptable jsThis = Context.toObject(thisObj, scope);
			return function.call(cx, scope, jsThis, jsArgs);
		} finally {
			Context.exit();
		}
	}
}
