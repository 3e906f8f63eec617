package br.net.ralredex.api.glide;

import com.bumptech.glide.request.RequestOptions;

/**
 * Opções de requisição do aplicativo, no formato gerado pelo Glide. GlideRequests guarda as opções
 * padrão sempre como GlideOptions.
 */
public final class GlideOptions extends RequestOptions {
}
