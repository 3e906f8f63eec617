/*
 * Builds one script scope holding onStart and onMain, then checks EventMap dispatch through it.
 * addListener binds a script function to an event name. invoke calls that function with a this
 * object and Java arguments and returns its result. invoke2 finds the function in a given scope by
 * the event's name. An event with nothing to call answers Boolean.FALSE.
 */
package br.net.ralredex.api.ecma;

import static org.junit.Assert.assertEquals;

import br.net.ralredex.api.ecma.events.ActivityEvent;
import br.net.ralredex.api.ecma.events.ProcessoEvent;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.ScriptableObject;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * EventMap's dispatch: a listener runs under the event's name with its Java arguments usable from the script; an
 * event without a handler answers Boolean.FALSE (onKeyDown unboxes it); invoke2 finds the global onMain.
 */
@RunWith(RobolectricTestRunner.class)
public class EventMapTest {

	/**
	 * onStart records this.size() and texto.length, so with the one-element list as this and "OSE"
	 * as text it adds "1:3".
	 */
	private final ScriptableObject escopo = new ScriptBuilder(RuntimeEnvironment.getApplication().getAssets())
			.evaluate("function onStart(lista, texto) { lista.add(this.size() + ':' + texto.length); return true; }"
					+ "function onMain(context, lista) { lista.add('main'); return 'ok'; }", "teste")
			.getScript();

	@Test
	public void namedHandlerIsCalledWithWrappedArguments() {
		EventMap<ActivityEvent> eventos = EventMap.create(ActivityEvent.class);
		eventos.addListener("onStart", (Function) escopo.get("onStart", escopo));
		List<String> lista = new ArrayList<>();
		lista.add("a");

		assertEquals(Boolean.TRUE, eventos.invoke(lista, ActivityEvent.onStart, lista, "OSE"));
		assertEquals("[a, 1:3]", lista.toString());
		// onKeyDown has no listener, so invoke answers Boolean.FALSE rather than null.
		assertEquals(Boolean.FALSE, eventos.invoke(lista, ActivityEvent.onKeyDown, 4, null));
	}

	@Test
	public void invoke2FindsTheEntryFunctionInTheScope() {
		EventMap<ProcessoEvent> eventos = EventMap.create(ProcessoEvent.class);
		List<String> lista = new ArrayList<>();

		// invoke2 returns a script value, and Context.toString turns it into "ok".
		assertEquals("ok", Context.toString(eventos.invoke2(escopo, lista, ProcessoEvent.onMain, null, lista)));
		assertEquals("[main]", lista.toString());
		// The scope defines no onMainBackground, so the answer is FALSE.
		assertEquals(Boolean.FALSE, eventos.invoke2(escopo, lista, ProcessoEvent.onMainBackground, null, lista));
	}
}
