/*
 * Forwards each broadcast it receives to the handler set through setOnReceive; while no handler is
 * set, broadcasts are ignored.
 */
package br.net.ralredex.api.ecma;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import br.net.ralredex.api.interfaces.IReceiveHandler;

public class ScriptBroadcastReceiver extends BroadcastReceiver {
	
	private IReceiveHandler receiveHandler;

	/**
	 * Replaces any earlier handler; passing null stops forwarding.
	 */
	public void setOnReceive(IReceiveHandler receiveHandler){
		this.receiveHandler=receiveHandler;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		if(receiveHandler!=null){
			
			receiveHandler.handle(context,intent);
			
		}


	}

}
