package br.net.ralredex.api.glide;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;

/**
 * Ponto de entrada do Glide no aplicativo, no formato que o processador de anotações do Glide gera.
 * O cast para {@link GlideRequests} vale porque com.bumptech.glide.GeneratedAppGlideModuleImpl
 * registra a fábrica que cria GlideRequests.
 */
public final class GlideApp {
    private GlideApp() {
    }

    /**
     * @see Glide#with(Context)
     */
    @NonNull
    public static GlideRequests with(@NonNull Context context) {
        return (GlideRequests) Glide.with(context);
    }
}
