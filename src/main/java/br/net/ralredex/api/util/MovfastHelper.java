/*
 * Adapts a scanner that reports reads by broadcast intents to the IColetor contract. build()
 * creates the receiver, register() subscribes it to the decoding broadcast action on the stored
 * context, and unregister() removes it, so build must run before register. Each matching intent
 * has its decoded data copied into a "text" extra before it goes to the handler, which is the same
 * extra the Unitech receiver reads.
 */
package br.net.ralredex.api.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import br.net.ralredex.api.interfaces.IReceiveHandler;
import br.net.ralredex.api.slf4j.Logs;

import org.slf4j.Logger;

public class MovfastHelper implements IColetor {

    private static final Logger LOG = Logs.of(MovfastHelper.class);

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
        filter.addAction("com.xcheng.scanner.action.BARCODE_DECODING_BROADCAST");
        context.registerReceiver(receiver, filter);
        return this;
    }

    /**
     * Static shortcut equal to new MovfastHelper().setContext(context), the same way ColetorHelper
     * builds it.
     */
    public static IColetor builder(Context context) {
        return new MovfastHelper().setContext(context);
    }

    @Override
    public IColetor build() {
        LOG.debug("Start build");
        // The null check keeps one receiver across repeated build calls, so the registered
        // receiver is the one unregister removes.
        if (receiver == null) {
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    LOG.debug("Received intent: " + intent.getAction());

                    if (intent.getAction().equals("com.xcheng.scanner.action.BARCODE_DECODING_BROADCAST")) {
                        LOG.debug("Received data in intent: " + intent.getStringExtra("EXTRA_BARCODE_DECODING_DATA"));
                        intent.putExtra("text", intent.getStringExtra("EXTRA_BARCODE_DECODING_DATA"));
                        // The handler is read when an intent arrives, so it must be set by then.
                        handler.handle(context, intent);
                    }
                }
            };
        }
        return this;
    }
}
