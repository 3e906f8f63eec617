/*
 * Adapts a scanner service driven by broadcast intents to the IColetor contract. build()
 * broadcasts a setting with scan2key set to false, then one that enables the scan service, and
 * creates the receiver on the first call only. register() subscribes the receiver to the scan data
 * action and unregister() removes it, so build must come before register. Received scans reach the
 * handler unchanged, with the data in the "text" extra.
 */
package br.net.ralredex.api.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import br.net.ralredex.api.interfaces.IReceiveHandler;
import br.net.ralredex.api.slf4j.Logs;

import org.slf4j.Logger;

public class UnitechHelper implements IColetor {

    private static final Logger LOG = Logs.of(UnitechHelper.class);

    private Context context;
    private IReceiveHandler handler;
    private BroadcastReceiver receiver;

    @Override
    public IColetor setContext(Context context) {
        this.context = context;
        return this;
    }

    @Override
    public IColetor setHandler(IReceiveHandler handler) {
        this.handler = handler;
        return this;
    }

    @Override
    public IColetor unregister() {
        LOG.debug("Start unregister");
        context.unregisterReceiver(receiver);
        return this;
    }

    @Override
    public IColetor register() {
        LOG.debug("Start register");
        IntentFilter filter = new IntentFilter();
        filter.addAction("unitech.scanservice.data");
        context.registerReceiver(receiver, filter);
        return this;
    }

    public static IColetor builder(Context context) {
        return new UnitechHelper().setContext(context);
    }

    @Override
    public IColetor build() {
        LOG.debug("Start build");
        // These two broadcasts go out on every build call, even when the receiver already exists.
        Intent i2k = new Intent();
        i2k.setAction("unitech.scanservice.scan2key_setting");
        i2k.putExtra("scan2key", false);
        context.sendBroadcast(i2k);


        Intent intent = new Intent();
        intent.setAction("unitech.scanservice.init");
        intent.putExtra("enable", true); // enable the scan service
        context.sendBroadcast(intent);

        // Created once, so repeated builds keep the same receiver that register and unregister
        // use.
        if (receiver == null) {
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    LOG.debug("Received intent: " + intent.getAction());
                    if (intent.getAction().equals("unitech.scanservice.data")) {
                        LOG.debug("Received data in intent: " + intent.getStringExtra("text"));
                        handler.handle(context, intent);
                    }
                }
            };
        }
        return this;
    }
}
