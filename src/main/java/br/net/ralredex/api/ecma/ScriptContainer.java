/*
 * Captures a script object's action and activity, tagging each capture with a fresh id.
 */
package br.net.ralredex.api.ecma;

import org.mozilla.javascript.NativeObject;

public class ScriptContainer {
	
	private static int newScriptId=0;
	
	public int scriptId;

	public String action;
	
	public NativeObject activity;
	
	public ScriptContainer(NativeObject nativeObject) {
		// Pre-increment on the shared counter makes the first id 1, the second 2, and so on.
		this.scriptId=++newScriptId;
		this.action=String.valueOf(nativeObject.get("action"));
		this.activity=(NativeObject) nativeObject.get("activity");
	}
	
}
