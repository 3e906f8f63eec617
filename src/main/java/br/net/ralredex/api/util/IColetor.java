/*
 * Fluent scanner-helper contract where every method returns the helper; implementations need
 * build() before register().
 */
package br.net.ralredex.api.util;

import android.content.Context;

import br.net.ralredex.api.interfaces.IReceiveHandler;

public interface IColetor {
    IColetor setContext(Context context);

    IColetor setHandler(IReceiveHandler handler);

    IColetor build();

    IColetor register();

    IColetor unregister();
}
