/*
 * A zoomable photo widget that adds three ways to fill itself with a bitmap. It can load an image
 * from a URL through Glide, or read a JPEG named by a correlation from the directory that
 * DirectoryManager.getTempDirectoryPath returns. It can also download that JPEG first and then
 * read it. The download path hands its result to the file path through a callback.
 */
package br.net.ralredex.ecma.view.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import br.net.ralredex.api.glide.GlideApp;
import br.net.ralredex.api.interfaces.IDownloadImage;
import br.net.ralredex.api.interfaces.IImageGetterRefresh;
import br.net.ralredex.api.util.BitmapManager;
import br.net.ralredex.api.util.DirectoryManager;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

public class PhotoView extends com.github.chrisbanes.photoview.PhotoView {
    public PhotoView(Context context) {
        super(context);
    }

    public PhotoView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public PhotoView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
    }

    public PhotoView(Context context, AttributeSet attributeSet, int defStyleAttr, int defStyleRes) {
        super(context, attributeSet, defStyleAttr, defStyleRes);
    }

    /*
     * Método para baixar a imagem de uma URL e inserir em PhotoView.
     */
    public void setImageFromUrl(String url, final IImageGetterRefresh refresh) {

        // The request is asynchronous and returns at once. DiskCacheStrategy.NONE keeps the bitmap
        // out of Glide's disk cache, so it is not reused from disk on later calls.
        GlideApp.with(getContext())
                .asBitmap()
                .load(url)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                        // The image is set only once the bitmap is ready. The callback is optional
                        // and receives this view, so a caller can react after the new image is
                        // shown.
                        setImageBitmap(bitmap);
                        if (refresh != null)
                            refresh.handle(PhotoView.this);
                    }
                });
    }

    /**
     * Chains the download with setImageByCorrelation, so the image appears only after the download
     * callback fires.
     */
    public void setImageDownloadImageByCorrelation(final Activity activity, String correlation) {
        BitmapManager.downloadImageByCorrelation(activity, correlation, new IDownloadImage() {
            @Override
            public void handle(boolean success, String arquivo) {
                // The flag success is not checked, so the load below runs whatever its value; the
                // returned name arquivo is passed on as the correlation.
                setImageByCorrelation(activity, arquivo);
            }
        });
    }

    /**
     * The path is built from the correlation; for example "abc" gives "<temp dir>/abc.jpg". It is
     * decoded on the calling thread and set directly.
     */
    public void setImageByCorrelation(Activity activity, String correlation) {
        setImageBitmap(BitmapManager.makeThumbBitmapDefaultDisplay(activity,
                String.format("%s/%s.jpg", DirectoryManager.getTempDirectoryPath(getContext()), correlation)));
    }
}
