/*
 * Holds only a logger for its own class and has no other members.
 */
package br.net.ralredex.ecma.view.app;

import br.net.ralredex.api.slf4j.Logs;

import org.slf4j.Logger;

public class StatusActivity {

	private static final Logger LOG = Logs.of(StatusActivity.class);
}
