/*
 * Static helpers for images and files. Some reach the application object for its image cache,
 * low-memory registration and executor. openPDF opens a PDF from the temp directory in an external
 * viewer; on a miss it calls UploadFileHandler.fileExists with the path and retries once.
 * setImageThumbnail loads thumbnails with Glide from one of three sources: a web URL, a local
 * capture file, or a remote link built from the path. A bitmap loaded from that link is also saved
 * to the capture file, so later calls find it locally.
 */
package br.net.ralredex.ecma.view.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;

import br.net.ralredex.api.comm.SincronizacaoServer;
import br.net.ralredex.api.glide.GlideApp;
import br.net.ralredex.api.services.OSEController;
import br.net.ralredex.api.slf4j.Logs;
import br.net.ralredex.api.util.BitmapManager;
import br.net.ralredex.api.util.DirectoryManager;
import br.net.ralredex.ecma.view.EcmaHostApplication;
import br.net.ralredex.ecma.view.images.ImageCache;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.FitCenter;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.concurrent.ExecutorService;

import org.slf4j.Logger;

/**
 * Classe utilitaria
 */
public class ImageUtils {

    private static final Logger LOG = Logs.of(ImageUtils.class);

    private ImageUtils() { }

    /**
     * The application context must be an EcmaHostApplication or the cast throws
     * ClassCastException; the same holds for the next two helpers.
     */
    public static ImageCache getImageCache() {
        return ((EcmaHostApplication) OSEController.getApplicationContext()).getImageCache();
    }

    public static void registerOnLowMemoryListener(ImageCache imageCache) {
        ((EcmaHostApplication) OSEController.getApplicationContext()).registerOnLowMemoryListener(imageCache);
    }

    public static ExecutorService getExecutor() {
        return ((EcmaHostApplication) OSEController.getApplicationContext()).getExecutor();
    }

    public static void openPDF(Context context, String caminho, boolean isRepeat) {
        String nomeImagemArquivo = DirectoryManager.getFileNameByURI(caminho);
        String tempPath = DirectoryManager.getTempDirectoryPath(context);
        // The local copy is looked up inside the temp directory by the file name taken from the
        // path.
        File file = new File(DirectoryManager.combine(tempPath, nomeImagemArquivo));

        if (file.exists()) {
            // The reader gets a content URI of the app's FileProvider with read permission; a
            // file URI handed to another app throws FileUriExposedException.
            Uri path = FileProvider.getUriForFile(context, OSEController.getController().oseApi.getFileProviderAuthority(), file);

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(path, "application/pdf");
            // NEW_TASK lets the viewer start from a non-activity context, and
            // GRANT_READ_URI_PERMISSION lets it read the content URI.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);

            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(context, "Leitor de pdf não encontrado!", Toast.LENGTH_LONG).show();
            }
        } else {
            // isRepeat limits the retry: the recursive call passes false, so at most one fetch
            // attempt is made and a second miss ends in the failure toast.
            if (isRepeat) {
                UploadFileHandler uploadFileHandler = UploadFileHandler.create();
                try {
                    // Any exception from the handler shows the error toast and skips the retry.
                    uploadFileHandler.fileExists(context, caminho);
                    openPDF(context, caminho, false);
                } catch (Exception e) {
                    Toast.makeText(context, String.format("Erro no upload do arquivo! Url: %s", caminho), Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(context, String.format("Não foi possível realizar o upload do arquivo! Tende mais tarde. Url: %s", caminho), Toast.LENGTH_LONG).show();
            }
        }
    }

    public static void setImageThumbnail(final String caminho, final ImageView imageView) {

        // The prefix check is case-insensitive, so HTTP and https both load straight from the web.
        // thumbnail(0.25f) shows a quarter-size version while the full image loads, and
        // DiskCacheStrategy.ALL caches the result on disk.
        if (caminho.toLowerCase().startsWith("http")) {
            GlideApp
                    .with(imageView.getContext())
                    .load(caminho)
                    .thumbnail(0.25f)
                    .apply(
                            new RequestOptions()
                                    .transforms(new FitCenter())
                    )
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(imageView)
            ;

        } else {

            // Non-web paths first look for a capture file derived from the path.
            File file = DirectoryManager.createCaptureFile(imageView.getContext(), caminho, 0);

            if (file.exists()) {

                GlideApp
                        .with(imageView.getContext()).load(file)
                        .thumbnail(0.25f)
                        .apply(
                                new RequestOptions()
                                        .transforms(new FitCenter())
                        )
                        .into(imageView)
                ;

            } else {

                // With no local file, the bitmap comes from a link built from the path. Glide's
                // disk cache is off here; the bitmap is instead written to the capture file, so
                // the next call takes the local branch.
                GlideApp
                        .with(imageView.getContext())
                        .asBitmap()
                        .load(Uri.parse(SincronizacaoServer.criarUrlLinkImageS3(caminho)))
                        .thumbnail(0.25f)
                        .apply(
                                new RequestOptions()
                                        .transforms(new FitCenter())
                        )
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .into(new CustomTarget<Bitmap>() {

                            @Override
                            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {

                                // A CustomTarget is not bound to the view, so the bitmap is set by
                                // hand; a save failure is only logged and the image still shows.
                                imageView.setImageBitmap(resource);

                                try {
                                    BitmapManager.saveImage(
                                            resource,
                                            DirectoryManager.createCaptureFile(imageView.getContext(), caminho, 0)
                                    );
                                } catch (FileNotFoundException e) {
                                    LOG.error(e.toString());
                                }
                            }

                            @Override
                            public void onLoadCleared(@Nullable Drawable placeholder) { }
                        })
                ;
            }
        }
    }
}
