/*
 * Static helpers for Android bitmaps: downsampled decoding, Glide downloads stored as JPEG files,
 * compression of camera and gallery photos with EXIF rewriting, date and GPS stamping, and
 * encoding to bytes or files. The photo pipeline starts in internalProcessPicture, which may call
 * addTimestampToFile. That decodes through addTimestamp(File) into addTimestamp(Bitmap), which
 * draws the text with drawTextWithBackground. Shared state is read at call time from OSEController
 * (application context, lastActionImageCapture, qualidadeFoto) and from GeoBroker's current
 * Endereco. Several methods recycle the bitmap they receive, so callers must not use it
 * afterwards.
 */
package br.net.ralredex.api.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Display;

import br.net.ralredex.api.comm.SincronizacaoServer;
import br.net.ralredex.api.entity.Endereco;
import br.net.ralredex.api.glide.GlideApp;
import br.net.ralredex.api.interfaces.IDownloadBitmap;
import br.net.ralredex.api.interfaces.IDownloadImage;
import br.net.ralredex.api.io.IOHelper;
import br.net.ralredex.api.location.GeoBroker;
import br.net.ralredex.api.media.CameraHelper;
import br.net.ralredex.api.services.OSEController;
import br.net.ralredex.api.slf4j.Logs;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.FitCenter;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;

import id.zelory.compressor.Compressor;

import it.sephiroth.android.library.exif2.ExifInterface;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidParameterException;
import java.text.SimpleDateFormat;
import java.util.BitSet;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import org.slf4j.Logger;

public class BitmapManager {

    protected static final String TAG = "BitmapManager";

    /**
     * Used as the Glide override box in resizeDownloadImageByCorrelation; override takes width
     * then height, so the box there is 800 wide by 600 tall.
     */
    public static final int BITMAP_WIDTH = 600;
    public static final int BITMAP_HEIGHT = 800;

    /**
     * Chunk size for copy: each read moves at most 4096 bytes.
     */
    private static final int BUF_SIZE = 4096;

    private static final Logger LOG = Logs.of(BitmapManager.class);

    /**
     * Bounds 400 wide and 200 tall feed the sample-size rule of the four-argument overload; a 4000
     * by 3000 photo gets a requested inSampleSize of Math.round(3000 / 200f) = 15.
     */
    public static Bitmap makeMiniThumbBitmap(Context context, String imagePath) {
        return makeMiniThumbBitmap(context, imagePath, 400, 200);
    }

    /**
     * Uses the default display's pixel size as the bounds, so the decoded bitmap comes out roughly
     * screen sized.
     */
    public static Bitmap makeThumbBitmapDefaultDisplay(Activity activity, String imagePath) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        return makeMiniThumbBitmap(activity, imagePath, display.getWidth(), display.getHeight());
    }

    /**
     * Serves the image for a correlation from the capture file DirectoryManager.createCaptureFile
     * gives for index 0, downloading and storing it there first when it is missing. On a cache hit
     * the listener is called at once on the caller's thread; otherwise the call returns before the
     * download finishes.
     */
    public static void downloadImageByCorrelation(final Context context, final String correlation, final IDownloadImage listener) {
        final ContentResolver resolver = context.getContentResolver();
        // The same createCaptureFile call is repeated in onResourceReady, so the existence check
        // and the save refer to the same path for equal arguments.
        File file = DirectoryManager.createCaptureFile(context, correlation, 0);
        // An existing file counts as a hit and no request is made; its contents are not checked.
        if (file.exists()) {
            if (LOG.isDebugEnabled()) {
                LOG.debug(correlation);
            }
            listener.handle(true, correlation);
        } else {
            if (LOG.isDebugEnabled()) {
                LOG.debug("S3:" + correlation);
            }
            try {
                // Glide disk caching is off because the capture file written below is the stored
                // copy. With thumbnail(.25f) Glide can first deliver a quarter-size bitmap to
                // onResourceReady, so that callback may run more than once per request, each time
                // rewriting the file and notifying the listener.
                GlideApp.with(context)
                        .asBitmap()
                        .load(Uri.parse(SincronizacaoServer.criarUrlLinkImageS3(correlation)))
                        .thumbnail(.25f)
                        .apply(new RequestOptions().transforms(new FitCenter()))
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .into(new CustomTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                // saved stays false when the file cannot be opened for writing,
                                // which reaches the listener as a failed result.
                                boolean saved = false;
                                if (LOG.isDebugEnabled()) {
                                    LOG.debug("SAVE-FILE:" + correlation);
                                }
                                try {
                                    saveImage(resource, DirectoryManager.createCaptureFile(context, correlation, 0));
                                    saved = true;
                                } catch (FileNotFoundException e) {
                                }
                                final boolean success = saved;
                                // The result is posted to the main looper, so the listener runs on
                                // the main thread after this callback has returned.
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        listener.handle(success, correlation);
                                    }
                                });
                            }

                            @Override
                            public void onLoadCleared(Drawable placeholder) {
                            }

                            @Override
                            public void onLoadFailed(Drawable errorDrawable) {
                                // Failure is reported straight from Glide's callback, without
                                // posting, and no file is written.
                                listener.handle(false, correlation);
                            }
                        });
            } catch (Exception e) {
                // Exceptions while building or starting the request, for example from the URL
                // helper, are logged and reported as failure.
                LOG.error(e.toString());
                listener.handle(false, correlation);
            }
        }
    }

    /**
     * Works like downloadImageByCorrelation but stores into "<temp dir>/<correlation>.jpg" and
     * asks Glide for a fitted, smaller decode. The same path is checked before downloading and
     * written afterwards, so a second call for the same correlation returns at once.
     */
    public static void resizeDownloadImageByCorrelation(final Context context, final String correlation, final IDownloadImage listener) {
        ContentResolver resolver = context.getContentResolver();
        String filePath = String.format("%s/%s.jpg", DirectoryManager.getTempDirectoryPath(context), correlation);
        File file = new File(filePath);
        if (file.exists()) {
            listener.handle(true, correlation);
        } else {
            try {
                // FitCenter inside the 800 by 600 override box keeps the aspect ratio: a 4000 by
                // 3000 source becomes 800 by 600, a 3000 by 4000 source 450 by 600. Glide's
                // default disk cache stays on here, unlike in downloadImageByCorrelation.
                GlideApp.with(context)
                        .asBitmap()
                        .load(SincronizacaoServer.criarUrlLinkImageS3(correlation))
                        .thumbnail(.25f)
                        .override(BITMAP_HEIGHT, BITMAP_WIDTH)
                        .apply(new RequestOptions().transforms(new FitCenter()))
                        .into(new CustomTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                boolean saved = false;
                                try {
                                    String folderPath = DirectoryManager.getTempDirectoryPath(context);
                                    String fileName = String.format("%s.jpg", correlation);
                                    saveImage(resource, new File(folderPath, fileName));
                                    saved = true;
                                } catch (FileNotFoundException e) {
                                }
                                final boolean success = saved;
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        listener.handle(success, correlation);
                                    }
                                });
                            }

                            @Override
                            public void onLoadCleared(Drawable placeholder) {
                            }

                            @Override
                            public void onLoadFailed(Drawable errorDrawable) {
                                listener.handle(false, correlation);
                            }
                        });
            } catch (Exception e) {
                listener.handle(false, correlation);
            }
        }
    }

    /**
     * Returns a downsampled bitmap, or null when the file cannot be opened or decoded. The image's
     * shorter side is compared with the height bound for landscape images and with the width bound
     * otherwise. Two streams are opened because the bounds-only decode consumes the first.
     */
    public static Bitmap makeMiniThumbBitmap(Context context, String imagePath, int width, int height) {
        final ContentResolver resolver = context.getContentResolver();
        final InputStream stream;
        try {
            stream = resolver.openInputStream(Uri.fromFile(new File(imagePath)));
        } catch (FileNotFoundException e) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // inJustDecodeBounds fills outWidth and outHeight without allocating pixels, so large
        // photos can be measured cheaply.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(stream, null, options);
        IOHelper.closeStream(stream);
        int outHeight = options.outHeight;
        int outWidth = options.outWidth;
        // Example: a 3000 wide, 4000 tall photo with bounds 400 by 200 is portrait, so the sample
        // size is Math.round(3000 / 400f) = 8. BitmapFactory rounds inSampleSize down to a power
        // of two, so 15 acts as 8. Ratios under 0.5 round to 0, which the decoder treats like 1.
        if (outHeight > height || outWidth > width) {
            if (outWidth > outHeight) {
                options.inSampleSize = Math.round((float) outHeight / height);
            } else {
                options.inSampleSize = Math.round((float) outWidth / width);
            }
        } else {
            options.inSampleSize = 1;
        }
        options.inJustDecodeBounds = false;
        // try-with-resources closes the second stream; an IOException while closing also turns the
        // result into null.
        try (InputStream in = resolver.openInputStream(Uri.fromFile(new File(imagePath)))) {
            return BitmapFactory.decodeStream(in, null, options);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Writes the bitmap as PNG to the capture file DirectoryManager.createCaptureFile gives for
     * this name with index 1. Write errors are swallowed, so the caller cannot tell whether the
     * file was written.
     */
    public static void save(Bitmap parBitmap, String parFileName) {
        OutputStream stream = null;
        Context context = OSEController.getApplicationContext();
        try {
            stream = context.getContentResolver().openOutputStream(Uri.fromFile(DirectoryManager.createCaptureFile(context, parFileName, 1)));
            // PNG is lossless, so the quality argument 100 does not change the output.
            parBitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            stream.close();
        } catch (IOException e) {

        } finally {
            IOHelper.closeStream(stream);
        }
    }

    /**
     * Decodes "<temp dir>/<fileAssinatura>.png"; BitmapFactory.decodeFile returns null when the
     * file is missing or is not a decodable image.
     */
    public static Bitmap load(String fileAssinatura) {
        File file = new File(DirectoryManager.getTempDirectoryPath(OSEController.getApplicationContext()), String.format("%s.png", fileAssinatura));
        return BitmapFactory.decodeFile(file.toString());
    }


    /**
     * Decodes the whole array; a null array fails on length, and undecodable bytes give null.
     */
    public static Bitmap load(byte[] parFoto) {
        return BitmapFactory.decodeByteArray(parFoto, 0, parFoto.length);
    }

    public static byte[] processPicturePNG(Bitmap parFoto, int parQualidade) {
        return internalProcessPicture(parFoto, Bitmap.CompressFormat.PNG, parQualidade);
    }

    public static byte[] processPictureJPEG(Bitmap parFoto, int parQualidade) {
        return internalProcessPicture(parFoto, Bitmap.CompressFormat.JPEG, parQualidade);
    }

    /**
     * Same as processPictureJPEG; quality runs from 0 to 100, as for Bitmap.compress.
     */
    public static byte[] processPicture(Bitmap parFoto, int parQualidade) {
        return internalProcessPicture(parFoto, Bitmap.CompressFormat.JPEG, parQualidade);
    }

    public static byte[] processPicture(Uri parFoto, int parQualidade) {
        return internalProcessPicture(parFoto, Bitmap.CompressFormat.JPEG, parQualidade);
    }

    /**
     * fromGallery picks the branch of internalProcessPicture that compresses once, draws no stamp
     * and writes a fixed gallery description.
     */
    public static byte[] processPicture(Uri parFoto, int parQualidade, boolean fromGallery) {
        return internalProcessPicture(parFoto, Bitmap.CompressFormat.JPEG, parQualidade, fromGallery);
    }

    /**
     * Encodes into memory and returns the bytes, or null when Bitmap.compress reports failure; for
     * PNG the platform ignores the quality value.
     */
    public static byte[] internalProcessPicture(Bitmap parFoto, Bitmap.CompressFormat parCompressFormat, int parCompress) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        try {
            if (parFoto.compress(parCompressFormat, parCompress, stream)) {
                return stream.toByteArray();
            } else {
                return null;
            }
        } finally {
            IOHelper.closeStream(stream);
        }
    }

    /**
     * parRotacao goes to getRotateMatrix, so it is read as an EXIF orientation code, not degrees:
     * 6 turns the image a quarter turn, 3 a half turn. Zero or a negative value returns the input
     * unchanged, and codes above 8 yield an identity transform.
     */
    public static Bitmap rotate(int parRotacao, Bitmap parBitmap) {
        Bitmap bmRotated = parBitmap;
        if (bmRotated != null) {
            if (parRotacao > 0) {
                Matrix matrix = getRotateMatrix(parRotacao);
                bmRotated = Bitmap.createBitmap(parBitmap, 0, 0, parBitmap.getWidth(), parBitmap.getHeight(), matrix, true);
                // createBitmap may return the source itself, as for an immutable bitmap with an
                // identity matrix; recycling only when a new object came back keeps the returned
                // bitmap usable.
                if (parBitmap != bmRotated) {
                    parBitmap.recycle();
                }
            }
        }
        return bmRotated;
    }

    /**
     * Converts degrees into an EXIF orientation code via (360 - rotation) % 360. Example: 90
     * becomes 270 and maps to 8, 270 maps to 6, 180 to 3, and -90 becomes 450 % 360 = 90 and maps
     * to 6. Zero and any angle not landing on 90, 180 or 270 give 1.
     */
    public static int getOrientation(int rotation) {
        rotation = (360 - rotation) % 360;
        int orientation = 1;
        switch (rotation) {
            case 90:
                orientation = 6;
                break;
            case 180:
                orientation = 3;
                break;
            case 270:
                orientation = 8;
                break;
        }
        return orientation;
    }

    // parOrientation segue os valores EXIF de orientacao (1 a 8)
    private static Matrix getRotateMatrix(int parOrientation) {
        // Unlisted codes, including 0 and values above 8, fall through and return this identity
        // matrix; for 4, 5 and 7 the mirror is applied after the rotation through postScale.
        Matrix m = new Matrix();
        switch (parOrientation) {
            case 1:
                m.setScale(1, 1);
                break;
            case 2:
                m.setScale(-1, 1);
                break;
            case 3:
                m.setRotate(180);
                break;
            case 4:
                m.setRotate(180);
                m.postScale(-1, 1);
                break;
            case 5:
                m.setRotate(90);
                m.postScale(-1, 1);
                break;
            case 6:
                m.setRotate(90);
                break;
            case 7:
                m.setRotate(-90);
                m.postScale(-1, 1);
                break;
            case 8:
                m.setRotate(-90);
                break;
        }
        return m;
    }

    /**
     * A null interface and a missing orientation tag both give 1, the EXIF code for an image
     * stored upright.
     */
    public static int getExifOrientation(ExifInterface parExifInterface) {
        int orientation;
        if (parExifInterface != null) {
            orientation = parExifInterface.getTagIntValue(ExifInterface.TAG_ORIENTATION, 1);
        } else {
            orientation = 1;
        }
        return orientation;
    }

    /**
     * Reads all EXIF data from the path; an IOException is ignored, and the lookup then falls back
     * to 1 when no orientation tag is available.
     */
    public static int getExifOrientation(String parFilename) {
        ExifInterface exif = null;
        try {
            exif = new ExifInterface();
            exif.readExif(parFilename, ExifInterface.Options.OPTION_ALL);
        } catch (IOException e) {
        }
        return getExifOrientation(exif);
    }

    /**
     * Walks every pixel column by column and counts how often each packed color occurs; the map
     * key is the whole color int, alpha bits included.
     */
    public static void calculateHistogram(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Map<Integer, Integer> counts = new HashMap<Integer, Integer>();
        for (int x = 0; x < width; ++x) {
            for (int y = 0; y < height; ++y) {
                int c = bitmap.getPixel(x, y);
                // not using alpha
                int red = Color.red(c);
                int green = Color.green(c);
                int blue = Color.blue(c);
                if (counts.containsKey(c)) {
                    int count = counts.get(c);
                    counts.put(c, ++count);
                } else {
                    counts.put(c, 1);
                }

            }
        }
    }

    /**
     * Passes false, which selects the camera branch; that branch may stamp the image depending on
     * the last capture action.
     */
    public static byte[] internalProcessPicture(Uri parFoto, Bitmap.CompressFormat parCompressFormat, int parCompress) {
        return internalProcessPicture(parFoto, parCompressFormat, parCompress, false);
    }

    /**
     * Compresses the photo behind the URI to JPEG in the temp directory, rewrites its EXIF and
     * returns the file's bytes; any exception is logged and gives null. When the flag is false,
     * the URI path is used directly as a file and the capture action decides whether a date and
     * GPS stamp is drawn. When it is true, the file comes from IOHelper.createFile and is labelled
     * as a gallery photo.
     */
    public static byte[] internalProcessPicture(Uri parFoto, Bitmap.CompressFormat parCompressFormat, int parCompress, boolean mFotoTirada) {
        File arquivo = null;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            // lastActionImageCapture is controller state set elsewhere; it must describe the
            // capture that produced this photo, because it picks both the stamping and the camera
            // package written to EXIF.
            int mOrigemFoto = OSEController.getController().lastActionImageCapture;
            File arquivoOrig;
            if (mFotoTirada)
                arquivoOrig = IOHelper.createFile(parFoto);
            else
                arquivoOrig = new File(parFoto.getPath());

            if (!mFotoTirada) {

                // Only the four timestamp capture actions get the drawn stamp; any other action is
                // compressed once under the original file name.
                if (mOrigemFoto != CameraHelper.actionImageCapture.FOTOAPPARAT_TIMESTAMP_GEO && mOrigemFoto != CameraHelper.actionImageCapture.FOTOAPPARAT_TIMESTAMP && mOrigemFoto != CameraHelper.actionImageCapture.DEFAULT_TIMESTAMP_GEO && mOrigemFoto != CameraHelper.actionImageCapture.DEFAULT_TIMESTAMP) {
                    arquivo = new Compressor(OSEController.getApplicationContext())
                            .setQuality(parCompress)
                            .setCompressFormat(Bitmap.CompressFormat.JPEG)
                            .setDestinationDirectoryPath(DirectoryManager.getTempDirectoryPath(OSEController.getApplicationContext()))
                            .compressToFile(arquivoOrig, arquivoOrig.getName());
                } else {
                    // Comprime em um arquivo temporario, carimba e comprime novamente
                    File arquivoCarimbado = addTimestampToFile(new Compressor(OSEController.getApplicationContext())
                            .setQuality(parCompress)
                            .setCompressFormat(Bitmap.CompressFormat.JPEG)
                            .setDestinationDirectoryPath(DirectoryManager.getTempDirectoryPath(OSEController.getApplicationContext()))
                            .compressToFile(arquivoOrig, arquivoOrig.getName() + ".tmp"));
                    // The stamped .tmp file is compressed again under the original name, so both
                    // camera paths end with the same output name, and the .tmp name keeps the
                    // intermediate file apart from it. addTimestampToFile returns the file even
                    // when stamping fails, so an unstamped image can continue through here.
                    arquivo = new Compressor(OSEController.getApplicationContext())
                            .setQuality(parCompress)
                            .setCompressFormat(Bitmap.CompressFormat.JPEG)
                            .setDestinationDirectoryPath(DirectoryManager.getTempDirectoryPath(OSEController.getApplicationContext()))
                            .compressToFile(arquivoCarimbado, arquivoOrig.getName());
                }

                // EXIF is read from the original, not the compressed output, so the original's
                // tags are carried over before the chosen tags are replaced and written to the
                // output.
                final ExifInterface exifInterface = new ExifInterface();
                exifInterface.readExif(arquivoOrig.getAbsolutePath(), ExifInterface.Options.OPTION_ALL);

                // Seta as datas no exif
                exifInterface.addDateTimeStampTag(ExifInterface.TAG_DATE_TIME, System.currentTimeMillis(), TimeZone.getDefault());
                exifInterface.addDateTimeStampTag(ExifInterface.TAG_DATE_TIME_ORIGINAL, System.currentTimeMillis(), TimeZone.getDefault());
                exifInterface.addDateTimeStampTag(ExifInterface.TAG_DATE_TIME_DIGITIZED, System.currentTimeMillis(), TimeZone.getDefault());
                // Orientation 1 tells viewers to show the stored pixels without applying a
                // rotation.
                exifInterface.setTag(exifInterface.buildTag(ExifInterface.TAG_ORIENTATION, 1));
                exifInterface.setTag(exifInterface.buildTag(ExifInterface.TAG_SOFTWARE, OSEController.getApplicationContext().getPackageName()));
                String mCameraApp;
                // The free timestamp camera has a fixed package name. Other actions look up the
                // package for the action string at that index of ACTION_IMAGE_CAPTURE, so the
                // index must lie inside that array; otherwise the catch below returns null.
                if (CameraHelper.actionImageCapture.TIMESTAMPCAMERAFREE == OSEController.getController().lastActionImageCapture) {
                    mCameraApp = CameraHelper.PACKAGENAME_TIMESTAMP_CAMERA_FREE;
                } else {
                    String mAction = CameraHelper.ACTION_IMAGE_CAPTURE[OSEController.getController().lastActionImageCapture];
                    Intent mIntent = new Intent(mAction);
                    mCameraApp = CameraHelper.getCameraPackage(mIntent);
                }
                // The description is the camera package name followed by the action index in
                // parentheses.
                exifInterface.setTag(exifInterface.buildTag(ExifInterface.TAG_IMAGE_DESCRIPTION, String.format("%s (%s)", mCameraApp, Integer.toString(OSEController.getController().lastActionImageCapture))));
                // GPS position and GPS time are added only when GeoBroker currently has an
                // address.
                Endereco endereco = GeoBroker.getEndereco();
                if (endereco != null) {
                    exifInterface.addGpsTags(endereco.getLatitude(), endereco.getLongitude());
                    exifInterface.addGpsDateTimeStampTag(endereco.getDateGps());
                }
                // writeExif rewrites the compressed JPEG at its own path with the combined tag
                // set.
                exifInterface.writeExif(arquivo.getAbsolutePath());
            } else {
                // The gallery branch compresses once under Compressor's default file name in the
                // temp directory, draws no stamp and sets no dates or GPS.
                arquivo = new Compressor(OSEController.getApplicationContext())
                        .setQuality(parCompress)
                        .setCompressFormat(Bitmap.CompressFormat.JPEG)
                        .setDestinationDirectoryPath(DirectoryManager.getTempDirectoryPath(OSEController.getApplicationContext()))
                        .compressToFile(arquivoOrig);


                final ExifInterface exifInterface = new ExifInterface();
                exifInterface.readExif(arquivoOrig.getAbsolutePath(), ExifInterface.Options.OPTION_ALL);

                exifInterface.setTag(exifInterface.buildTag(ExifInterface.TAG_ORIENTATION, 1));
                exifInterface.setTag(exifInterface.buildTag(ExifInterface.TAG_SOFTWARE, OSEController.getApplicationContext().getPackageName()));
                exifInterface.setTag(exifInterface.buildTag(ExifInterface.TAG_IMAGE_DESCRIPTION, "Foto da Galeria"));
                exifInterface.writeExif(arquivo.getAbsolutePath());

                arquivo = new File(arquivo.getAbsolutePath());
            }

            // The finished file is read back whole into memory; copy leaves both streams open, so
            // the input is closed here and the byte stream in the finally block.
            final InputStream in = new FileInputStream(arquivo);

            copy(in, baos);
            byte[] output = baos.toByteArray();
            IOHelper.closeStream(in);
            return output;
        } catch (Exception ex) {
            LOG.error(ex.getMessage(), ex);
        } finally {
            IOHelper.closeStream(baos);
        }

        return null;
    }


    /**
     * Overwrites the file in place with the stamped image as JPEG quality 100 and returns the same
     * File object. Every failure, out-of-memory included, is only logged; for example, when the
     * decode fails, addTimestamp returns null and the compress call throws into the catch.
     */
    public static File addTimestampToFile(File file) {
        try {
            Bitmap b = addTimestamp(file);

            FileOutputStream fOut = new FileOutputStream(file);
            b.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
            b.recycle();
            fOut.flush();
            fOut.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            LOG.error("BitmapManager", e);
        } catch (IOException e) {
            e.printStackTrace();
            LOG.error("BitmapManager", e);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            LOG.error("BitmapManager", e);
        } catch (Exception e) {
            e.printStackTrace();
            LOG.error("BitmapManager", e);
        }

        return file;

    }

    /**
     * The bitmap is decoded as mutable because addTimestamp(Bitmap) copies with createBitmap and
     * then recycles its input. For an immutable full-size source, createBitmap returns the same
     * object, so the copy would be recycled too. A missing or undecodable file gives null here,
     * and the overload below then logs and returns null.
     */
    public static Bitmap addTimestamp(File file) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inMutable = true;
        return addTimestamp(BitmapFactory.decodeFile(file.getAbsolutePath(), options));
    }


    /**
     * Draws the current date, plus the GeoBroker address on a second line when known, in white at
     * the bottom right and returns a new bitmap. The input is recycled once the copy exists. A
     * failure after that point returns null rather than the recycled input; a failure before it
     * returns the input untouched.
     */
    public static Bitmap addTimestamp(Bitmap bitmap) {
        Bitmap retorno = bitmap;
        try {

            // Density scales the text size: on a density 2 screen the text size is 16 * 2 = 32
            // pixels.
            float mdensity = OSEController.getApplicationContext().getResources().getDisplayMetrics().density;

            // The pattern uses the default locale, so day and month names follow the device
            // language.
            SimpleDateFormat sdf = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss");

            String gpsTexto = "";
            Endereco endereco = GeoBroker.getEndereco();
            if (endereco != null) {
                gpsTexto = endereco.toString();
            }

            String dataTexto = sdf.format(new Date(System.currentTimeMillis()));

            // Monta o Texto
            String mText = dataTexto;
            // The parts are joined with a newline because drawTextWithBackground splits on it and
            // draws each piece as its own line.
            if (!gpsTexto.isEmpty()) {
                mText += "\n" + gpsTexto;
            }

            int widthOrig = bitmap.getWidth();
            int heightOrig = bitmap.getHeight();
            retorno = bitmap;
            int widthFinal = widthOrig;
            int heightFinal = heightOrig;

            Bitmap copia = Bitmap.createBitmap(bitmap, 0, 0, widthFinal, heightFinal);
            bitmap.recycle();
            // retorno is cleared right after the input is recycled, so a later exception returns
            // null instead of a recycled bitmap.
            retorno = null;

            widthFinal = copia.getWidth();
            heightFinal = copia.getHeight();
            Paint mTextPaint = new Paint();
            // Canvas draws straight into copia and throws for an immutable bitmap; the catch below
            // turns that into a null result.
            Canvas canvas = new Canvas(copia);
            mTextPaint.setColor(Color.WHITE);
            mTextPaint.setColor(Color.WHITE);

            float mtextSize = 16 * mdensity;
            mTextPaint.setTextSize(mtextSize);
            // With right alignment, the x passed to drawText is the right edge of each line, and
            // drawTextWithBackground measures the width only for right or center alignment.
            mTextPaint.setTextAlign(Paint.Align.RIGHT);
            drawTextWithBackground(canvas, mTextPaint, mText, Color.WHITE, Color.BLACK, widthFinal, heightFinal);

            Matrix matrix = new Matrix();
            // A 360-degree turn leaves the orientation unchanged; the result is built from copia
            // with filtering off, and copia is then recycled.
            matrix.postRotate(360);
            retorno = Bitmap.createBitmap(copia, 0, 0, widthFinal, heightFinal, matrix, false);
            copia.recycle();

        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            LOG.error("BitmapManager", e);
        } catch (Exception e) {
            e.printStackTrace();
            LOG.error("BitmapManager", e);
        }
        return retorno;
    }

    /**
     * Writes the bitmap to a fixed cache file as JPEG quality 100, recycles it and stamps it
     * through the File overload. The file name is the same for every call, so calls must not
     * overlap.
     */
    public static Bitmap addTimestampThumbnail(Bitmap mBitmap, int mOrientacaoFinal) throws IOException {
        File mFileOrig = new File(DirectoryManager.getApplicationDirectoryCachePath(), "addTimestampThumbnail.jpg");
        FileOutputStream fOut = new FileOutputStream(mFileOrig);
        mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
        mBitmap.recycle();
        fOut.flush();
        fOut.close();
        return addTimestampThumbnail(mFileOrig, mOrientacaoFinal);
    }

    /**
     * Adiciona o Carimbo no Arquivo Enviado.
     *
     * @param mFileOrig          Arquivo Original.
     * @param mOrientacaoFinal   A rotacao final da imagem, em graus.
     * @return {@link Bitmap} O Bitmap da Imagem Carimbada.
     */
    public static Bitmap addTimestampThumbnail(File mFileOrig, int mOrientacaoFinal) throws IOException {
        // The target orientation goes through getOrientation, so 90 degrees is written as code 8
        // and 270 as code 6.
        ExifInterface exifInterface = new ExifInterface();
        exifInterface.readExif(mFileOrig.getAbsolutePath(), ExifInterface.Options.OPTION_ALL);
        exifInterface.setTag(exifInterface.buildTag(ExifInterface.TAG_ORIENTATION, getOrientation(mOrientacaoFinal)));
        exifInterface.writeExif(mFileOrig.getAbsolutePath());

        // Only the format is set, so Compressor uses its default quality and destination. The
        // original is deleted afterwards, and the compressed copy is decoded and stamped.
        File mFileFinal = new Compressor(OSEController.getApplicationContext())
                .setCompressFormat(Bitmap.CompressFormat.JPEG)
                .compressToFile(mFileOrig);
        mFileOrig.delete();
        return addTimestamp(mFileFinal);
    }


    /**
     * draws the given text on the canvas, aligned to the bottom right corner.
     *
     * @param canvas - Canvas
     * @param text   - String Text
     */

    protected static void drawTextWithBackground(Canvas canvas, Paint paint, String text,
                                                 int textColor, int backgroundColor, int parImageWidth, int parImageHeight) {

        // bounds first receives the measured text bounds; its edges are then recomputed as a
        // bottom right box sized for the lines.
        Rect bounds = new Rect();

        paint.setColor(textColor);
        String maxLengthText;
        // The longer of the first two lines sets the measured width, and at most four lines are
        // drawn. A text without newlines gives one piece, while "\n" alone splits into zero
        // pieces, leaving maxLengthText empty and nothing drawn.
        String[] search = text.split("\n");
        if (search.length > 1) {
            if (search[0].length() > search[1].length()) {
                maxLengthText = search[0];
            } else {
                maxLengthText = search[1];
            }
        } else {
            if (search.length > 0) {
                maxLengthText = search[0];
            } else {
                maxLengthText = "";
            }
        }


        // Density converts dp to pixels: the 2dp padding below is (int)(2 * 2 + 0.5) = 4 pixels at
        // density 2 and 3 pixels at density 1.5.
        float mdensity = OSEController.getApplicationContext().getResources().getDisplayMetrics().density;

        // 2dp convertido em pixels
        int padding = (int) (2 * mdensity + 0.5f);
        // Calcula a area de fundo do texto
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(backgroundColor);
        // setAlpha after setColor makes the background color 64 of 255 opaque; the later
        // setColor(textColor) replaces the alpha again, so an opaque textColor draws fully opaque
        // text.
        paint.setAlpha(64);
        // The height is taken over the first maxLengthText.length() characters of the full text;
        // bounds.top is negative above the baseline, so bottom minus top is the full glyph height.
        paint.getTextBounds(text, 0, maxLengthText.length(), bounds);
        int textHeightMax = (bounds.bottom - bounds.top);

        // Width is measured only for right or center alignment; with left alignment it stays 0 and
        // the box's left edge is padding times the line count in from the right edge.
        int textWidth = (paint.getTextAlign() == Paint.Align.RIGHT || paint.getTextAlign() == Paint.Align.CENTER)
                ? (int) paint.measureText(maxLengthText) : 0;
        bounds.left = parImageWidth - textWidth - padding * search.length;
        bounds.right = parImageWidth - padding;
        if (search.length > 1) {
            // Example with two lines, a measured height of 30 and padding 4 on an image 1000
            // pixels tall: top = 1000 - 8 - 60 - 30 = 902 and bottom = 996.
            bounds.top = parImageHeight - (padding * search.length) - (search.length * textHeightMax) - textHeightMax;
        } else {
            // For a single line, the top is the image height minus two paddings and one line
            // height. The height used to place the text is then cut to a third, so 30 becomes 10.
            bounds.top = parImageHeight - (padding * 2) - textHeightMax;
            textHeightMax = textHeightMax / 3;
        }
        bounds.bottom = parImageHeight - padding;
        Log.d("drawText-padding-0", Long.toString(padding));
        Log.d("drawText-imageWidth-0", Long.toString(parImageWidth));
        Log.d("drawText-imageHeight-0", Long.toString(parImageHeight));
        Log.d("drawText-textHeight-0", Long.toString(textHeightMax));
        Log.d("drawText-length-0", Long.toString(search.length));
        // LINHA 1
        paint.setColor(textColor);
        // Baselines sit just above the bottom edge, spaced by the line height, and x is five
        // paddings in from the right edge, where right-aligned text ends. Example at height 30 on
        // a 1000 pixel image: two lines land at 1000 - 60 - 15 = 925 and 1000 - 30 = 970. One
        // line, with the height cut to 10, lands at 1000 - 10 - 5 = 985.
        if (search.length > 0) {
            Log.d("drawText-Y-0", Long.toString(parImageHeight - (search.length * textHeightMax) - (textHeightMax / 2)));
            canvas.drawText(search[0], parImageWidth - (padding * 5), parImageHeight - (search.length * textHeightMax) - (textHeightMax / 2), paint);
        }
        if (search.length > 1) {
            Log.d("drawText-Y-1", Long.toString(parImageHeight - ((search.length - 1) * textHeightMax)));
            canvas.drawText(search[1], parImageWidth - (padding * 5), parImageHeight - ((search.length - 1) * textHeightMax), paint);
        }
        // Three lines at height 30 on a 1000 pixel image land at 895, 940 and 985.
        if (search.length > 2) {
            Log.d("drawText-Y-2", Long.toString(parImageHeight - ((search.length - 2) * textHeightMax) + (textHeightMax / 2)));
            canvas.drawText(search[2], parImageWidth - (padding * 5), parImageHeight - ((search.length - 2) * textHeightMax) + (textHeightMax / 2), paint);
        }
        // Four lines at height 30 on a 1000 pixel image land at 865, 910, 955 and 1000 - 30 / 4 =
        // 993; any further lines are not drawn.
        if (search.length > 3) {
            Log.d("drawText-Y-3", Long.toString(parImageHeight - (textHeightMax / 4)));
            canvas.drawText(search[3], parImageWidth - (padding * 5), parImageHeight - (textHeightMax / 4), paint);
        }
    }

    /**
     * Copies until end of stream and returns the byte count; neither stream is flushed or closed
     * here, so the caller owns both.
     */
    public static long copy(InputStream input, OutputStream output) throws IOException {
        byte[] buffer = new byte[BUF_SIZE];
        long count = 0;
        int n;
        while ((n = input.read(buffer)) != -1) {
            output.write(buffer, 0, n);
            count += n;
        }
        return count;
    }

    /**
     * Walks rows then columns and marks bit i * width + j for each pixel whose luma, with the
     * ITU-R BT.601 weights 0.299, 0.587 and 0.114, is below 55 on the 0 to 255 scale. Example:
     * pure red gives 76 and is not marked, while (0, 0, 128) gives 14 and is. The first pixel read
     * that throws, as when width or height exceed the bitmap, ends the walk.
     */
    public static void convertArgbToGrayscale(Bitmap bmpOriginal, int width, int height) {
        int pixel;
        int grey;
        int bit = 0;
        BitSet myBitSet = new BitSet();
        for (int i = 0; i < height; i++) {
            for (int j = 0; j < width; j++) {
                try {
                    // get one pixel
                    pixel = bmpOriginal.getPixel(j, i);
                    int redValue = Color.red(pixel);
                    int blueValue = Color.blue(pixel);
                    int greenValue = Color.green(pixel);
                    grey = (int) (0.299 * redValue + 0.587 * greenValue + 0.114 * blueValue);
                    if (grey < 55) {
                        myBitSet.set(bit);
                    }

                    bit++;
                } catch (Exception ex) {
                    return;
                }
            }
        }

    }

    public static String getRealPathFromURI(Uri contentUri) {
        // Falls back to the URI's own path when the provider returns no cursor, no row, no _data
        // column or a null _data value.
        Cursor cursor = OSEController.getApplicationContext().getContentResolver().query(contentUri, null, null, null, null);
        String res = null;
        if (cursor != null) {
            boolean hasRow = cursor.moveToFirst();
            // Only the first row is read; getColumnIndex gives -1 when the provider has no _data
            // column, which skips the lookup.
            int column_index = cursor.getColumnIndex("_data");
            if (hasRow && column_index >= 0) {
                res = cursor.getString(column_index);
            }
            cursor.close();
        }
        if (res == null) {
            res = contentUri.getPath();
        }
        return res;
    }

    /**
     * Replaces any file at destinationPath with a PNG of the bitmap; an empty or null argument
     * throws InvalidParameterException. false means the old file could not be deleted, the new one
     * could not be created, or compression failed. IOException from createNewFile or from opening
     * the stream reaches the caller.
     */
    public static boolean copyAndCompressBitmap(String destinationPath,
                                                Bitmap inputPhoto) throws IOException {
        if (destinationPath == null || destinationPath.equals("")) {
            throw new InvalidParameterException(
                    "ThumbnailUtils.copyAndCompressBitmap() destinationPath cannot be empty");
        }
        if (inputPhoto == null) {
            throw new InvalidParameterException(
                    "ThumbnailUtils.copyAndCompressBitmap() inputPhoto cannot be NULL");
        }

        final File outputFile = new File(destinationPath);
        if (outputFile.exists()) {
            if (!outputFile.delete()) {
                LOG.error("ThumbnailUtils.copyAndCompressBitmap() Failed to delete file");
                return false;
            }
        }
        if (!outputFile.createNewFile()) {
            LOG.error("ThumbnailUtils.copyAndCompressBitmap() Failed to create file for bitmap stream");
            return false;
        }

        FileOutputStream outputStream = null;

        try {
            outputStream = new FileOutputStream(outputFile);

            // PNG is lossless, so the qualidadeFoto value from the controller does not change the
            // output.
            boolean resultCompress = inputPhoto.compress(Bitmap.CompressFormat.PNG,
                    OSEController.getController().qualidadeFoto, outputStream);
            if (resultCompress) {
                return true;
            } else {
                LOG.error("ThumbnailUtils.copyAndCompressBitmap() Failed to store bitmap stream");
            }
        } finally {
            IOHelper.closeStream(outputStream);
        }

        return false;
    }

    /**
     * Loads the path with Glide, center-cropped and cached on disk, and hands the bitmap to the
     * callback; failure reports false with a null bitmap. Because of thumbnail(.25f), the target
     * can first receive a quarter-size bitmap, so handle(true, ...) may run more than once.
     */
    public static void downloadImage(final Context context, final String path, final IDownloadBitmap downloadBitmap) {

        GlideApp.with(context)
                .asBitmap()
                .load(path)
                .thumbnail(.25f)
                .apply(new RequestOptions().transforms(new CenterCrop()))
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .listener(new RequestListener<Bitmap>() {
                    // Returning false lets Glide go on to notify the target of the failure as
                    // well.
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                        downloadBitmap.handle(false, null);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                        return false;
                    }
                })
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                        if(downloadBitmap != null){
                            downloadBitmap.handle(true, bitmap);
                        }
                    }
                });
    }

    /**
     * Writes the bitmap as JPEG quality 100 into filePath/filename and recycles it once
     * compressed, so the caller must not reuse it. Any exception is logged, and null is returned
     * instead of the File.
     */
    public static File bitmapToFile(Bitmap bitmap, File filePath, String filename){
        File auxFile = new File(filePath, filename);
        try
        {
            FileOutputStream fOut = new FileOutputStream(auxFile);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
            bitmap.recycle();
            fOut.flush();
            fOut.close();
        }
        catch (Exception e) {
            LOG.error("BitmapManager", e);
            auxFile = null;
        }
        return auxFile;
    }

    /**
     * Writes JPEG at quality 100 and closes the stream in finally; failing to open the file
     * surfaces as FileNotFoundException.
     */
    public static void saveImage(Bitmap bitmap, File file) throws FileNotFoundException {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }finally {
            IOHelper.closeStream(out);
        }
    }
}
