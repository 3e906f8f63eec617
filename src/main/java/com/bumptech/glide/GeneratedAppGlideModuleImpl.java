package com.bumptech.glide;

import android.content.Context;

import androidx.annotation.NonNull;

import br.net.ralredex.api.glide.GlideRequests;

import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerRetriever;
import com.bumptech.glide.manager.RequestManagerTreeNode;

/**
 * Módulo que o processador de anotações do Glide geraria para br.net.ralredex.api.glide (o projeto
 * não roda o processador). O Glide o carrega por reflexão pelo nome; ele só registra a fábrica
 * que cria {@link GlideRequests}, da qual GlideApp.with depende.
 */
final class GeneratedAppGlideModuleImpl extends GeneratedAppGlideModule {

  GeneratedAppGlideModuleImpl(Context context) {
  }

  @Override
  @NonNull
  RequestManagerRetriever.RequestManagerFactory getRequestManagerFactory() {
    return new RequestManagerRetriever.RequestManagerFactory() {
      @Override
      @NonNull
      public RequestManager build(@NonNull Glide glide, @NonNull Lifecycle lifecycle,
          @NonNull RequestManagerTreeNode treeNode, @NonNull Context context) {
        return new GlideRequests(glide, lifecycle, treeNode, context);
      }
    };
  }
}
