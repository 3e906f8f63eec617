/*
 * Chooses a scanner helper by the device model reported by OSEController: EA520 yields a
 * UnitechHelper and Ranger2 a MovfastHelper, each with the context set, and any other model
 * throws.
 */
package br.net.ralredex.api.util;

import android.content.Context;

import br.net.ralredex.api.services.OSEController;
import br.net.ralredex.api.slf4j.Logs;

import org.slf4j.Logger;

public class ColetorHelper {
    private static final Logger LOG = Logs.of(ColetorHelper.class);

    public static IColetor builder(Context context) throws Exception {
        String modeloDevice = OSEController.getController().oseApi.getModeloDevice();
        LOG.debug(String.format("Modelo %s", modeloDevice));

        // Names must match exactly, case included, and a null model throws NullPointerException
        // instead of the message below.
        if (modeloDevice.equals("EA520")) {
            return new UnitechHelper().setContext(context);
        } else if (modeloDevice.equals("Ranger2")) {
            return new MovfastHelper().setContext(context);
        } else {
            throw new Exception("Dispositivo n\u00e3o \u00e9 compat\u00edvel com o programa Coletor, somente os leitores Unitech e Movfast!");
        }
    }
}
