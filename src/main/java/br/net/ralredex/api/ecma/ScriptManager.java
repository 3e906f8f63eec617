/*
 * Keeps a static map from script ids to activity objects and builds intents that carry those ids.
 * registrar makes an intent for the script's action with its id as an extra and stores the
 * activity under that id. validateScript later checks that the id is still mapped, and
 * desregistrar or desregistrarTodos drop entries. The create methods evaluate js/utils.js before
 * the given script.
 */
package br.net.ralredex.api.ecma;

import android.content.Context;
import android.content.Intent;

import br.net.ralredex.api.services.OSEController;

import java.util.HashMap;

import org.mozilla.javascript.NativeObject;
import org.mozilla.javascript.ScriptableObject;

public class ScriptManager {

	public static Context applicationContext;

	public static HashMap<Integer, NativeObject> mapaDeExecucao = new HashMap<Integer, NativeObject>();
	
	public static Intent registrar(NativeObject nativeObject){
	
		return registrar(new ScriptContainer(nativeObject), nativeObject);
	
	}
   
	public static void desregistrarTodos(){
	
		// Assigns a new empty map instead of clearing the old one, so any reference to the old map
		// keeps its entries.
		mapaDeExecucao = new HashMap<Integer, NativeObject>();
	
	}
	
	public static boolean validateScript( int scriptId ){
		if( mapaDeExecucao == null ){
			return false;
		}
		return mapaDeExecucao.containsKey(scriptId);
	}

	public static Intent registrar(ScriptContainer scriptContainer, NativeObject nativeObject){

		final Intent intentExec = new Intent(scriptContainer.action);
   
		// Setting the package limits delivery to receivers inside this application.
		intentExec.setPackage(OSEController.getApplicationContext().getPackageName());

		intentExec.putExtra("scriptId", scriptContainer.scriptId);
		
		mapaDeExecucao.put(scriptContainer.scriptId, scriptContainer.activity);
	
		return intentExec;
	}
	
	public static void desregistrar( int scriptId ){
		
		if(mapaDeExecucao.containsKey(scriptId)){
		
			mapaDeExecucao.remove(scriptId);
			
		}
	}
	public static ScriptableObject createInstanceJs(Context context, String jsFile) {
		return new ScriptBuilder(context.getAssets())
			.evaluateFile("js/utils.js")
			.evaluateFile(jsFile)
			.getScript();
	}
	
	public static ScriptableObject createInstance(Context context, String script, String fileName) {
		// Stores the application-wide context, not the passed one, in the static field.
		applicationContext = context.getApplicationContext();

		System.gc();
 
		return new ScriptBuilder(context.getAssets())
				.evaluateFile("js/utils.js")
				.evaluate(script, fileName)
				.getScript();
	}
}
