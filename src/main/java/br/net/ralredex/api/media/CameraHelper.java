/*
 * Launches a camera app for a photo and turns its result into picture bytes saved under a
 * correlation key. takePicture creates a shared capture file. takePictureWithPhoto then picks an
 * intent action by mode, grants the resolved camera package access to a FileProvider URI and
 * starts the activity with the mode as request code. onActivityResult checks that code and the
 * result, and processarFotos reads the file named in
 * DirectoryManager.lastCaptureSharedFileCreated, compresses it through BitmapManager, deletes it,
 * saves copies and reports to a CameraResultListener. Gallery picks take a parallel static path
 * through processSaveImageGallery. The chosen mode is shared through OSEController's
 * lastActionImageCapture.
 */
package br.net.ralredex.api.media;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import br.net.ralredex.api.Identificacao;
import br.net.ralredex.api.entity.Endereco;
import br.net.ralredex.api.interfaces.IOSEApi;
import br.net.ralredex.api.io.IOHelper;
import br.net.ralredex.api.location.GeoBroker;
import br.net.ralredex.api.services.OSEController;
import br.net.ralredex.api.slf4j.Logs;
import br.net.ralredex.api.util.BitmapManager;
import br.net.ralredex.api.util.DirectoryManager;
import br.net.ralredex.api.util.Utils;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

import org.slf4j.Logger;

public class CameraHelper {

    private static final Logger LOG = Logs.of(CameraHelper.class);

    /**
     * Each getCameraPackage call overwrites this with the package it resolved, including the calls
     * made from getLastCameraPackage.
     */
    public static String PACKAGE_CAMERA = null;
    
    private int targetWidth;
    private int targetHeight;

    public String callbackId;
    
    public static final String ACTION_IMAGE_CAPTURE_DEFAULT = MediaStore.ACTION_IMAGE_CAPTURE;

    public static final String ACTION_IMAGE_CAPTURE_OSE = "br.net.ralredex.media.action.IMAGE_CAPTURE";
    public static final String ACTION_IMAGE_CAPTURE_MMX8880 = "br.net.ralredex.media.mmx8880.action.IMAGE_CAPTURE";

    public static final String ACTION_IMAGE_CAPTURE_FOTOAPPARAT = "br.net.ralredex.FotoapparatActivity.TAKE_PICTURE";
    public static final String ACTION_IMAGE_CAPTURE_OPENCAMERA = "net.sourceforge.opencamera.MainActivity";

    public static final String ACTION_IMAGE_TIMESTAMP_CAMERA_FREE = ACTION_IMAGE_CAPTURE_DEFAULT;
    public static final String PACKAGENAME_TIMESTAMP_CAMERA_FREE = "com.jeyluta.timestampcamerafree";

    // Indexed by the values of actionImageCapture
    public static final String[] ACTION_IMAGE_CAPTURE = new String[]{
            ACTION_IMAGE_CAPTURE_DEFAULT,
            ACTION_IMAGE_CAPTURE_OSE,
            ACTION_IMAGE_CAPTURE_MMX8880,
            ACTION_IMAGE_CAPTURE_FOTOAPPARAT,
            ACTION_IMAGE_CAPTURE_OPENCAMERA,
            ACTION_IMAGE_TIMESTAMP_CAMERA_FREE,
            ACTION_IMAGE_CAPTURE_FOTOAPPARAT,
            ACTION_IMAGE_CAPTURE_FOTOAPPARAT,
            ACTION_IMAGE_CAPTURE_DEFAULT,
            ACTION_IMAGE_CAPTURE_DEFAULT
    };
    /**
     * These values are indexes into ACTION_IMAGE_CAPTURE and also the request codes given to
     * startActivityForResult, so onActivityResult accepts exactly 0 through 9. Several modes share
     * an action: 6 and 7 reuse the Fotoapparat action, and 8 and 9 reuse the default one. Mode 5
     * uses the default action, and takePictureWithPhoto then pins it to the timestamp camera
     * package.
     */
    public static class actionImageCapture {
        public static final int DEFAULT = 0;
        public static final int OSE = 1;
        public static final int MMX8880 = 2;
        public static final int FOTOAPPARAT = 3;
        public static final int OPENCAMERA = 4;
        public static final int TIMESTAMPCAMERAFREE = 5;
        public static final int FOTOAPPARAT_TIMESTAMP_GEO = 6;
        public static final int FOTOAPPARAT_TIMESTAMP = 7;
        public static final int DEFAULT_TIMESTAMP_GEO = 8;
        public static final int DEFAULT_TIMESTAMP = 9;
    }

    public static final String EXTRA_IMAGE_ID = "EXTRA_FILE_ID";
    public static final String EXTRA_VISIBLE_SETTING = "EXTRA_VISIBLE_SETTING";

    public static final String EXTRA_MEDIA_TARGET = "br.net.ralredex.api.media.TARGET";
    
    /**
     * Gallery results use this code, which lies outside 0..9, so it cannot be mistaken for a
     * camera mode.
     */
    public static final int REQUEST_CODE_GALLERY = 1100;
    
    public static final String GET_PICTURE = "Get Picture";
    public static final String GET_VIDEO = "Get Video";
    public static final String GET_All = "Get All";

    public static final String LOG_TAG = "CameraLauncher";
    public static final String TAG = "CameraHelper";

    public static final int DATA_URL = 0;
    public static final int FILE_URI = 1;

    public static final int PHOTOLIBRARY = 0;
    public static final int CAMERA = 1;
    public static final int SAVEDPHOTOALBUM = 2;
    public static final int ALLMEDIA = 2;
    
    public static final int PICTURE = 0;
    public static final int VIDEO = 1;

    /**
     * Each processPicture variant reads qualidadeFoto from the controller at call time, so a
     * changed setting applies from the next picture on.
     */
    public static byte[] processPicture(Bitmap bitmap) {

        return BitmapManager
                .processPicture(bitmap,
                        OSEController.getController().qualidadeFoto);
    }

    public static byte[] processPicture(Uri imageUri) {

        return BitmapManager
                .processPicture(imageUri,
                        OSEController.getController().qualidadeFoto);
    }

    /**
     * Same as processPicture(Uri), but passes true as BitmapManager's third argument; only the
     * gallery path uses this variant.
     */
    public static byte[] processPictureGallery(Uri imageUri) {

        return BitmapManager
                .processPicture(imageUri,
                        OSEController.getController().qualidadeFoto, true);
    }

    /**
     * A null buffer throws here while the length is logged. Both processing paths count a true
     * result from ArquivoManager as success.
     */
    public static boolean saveStorePicture(byte[] buffer, String correlationKey) throws Exception {
        if( LOG.isInfoEnabled() ) {
            LOG.info(String.format("Photo Length bufer: %s", buffer.length));
        }

        return ArquivoManager.salvarFotoParaEnvio(OSEController.getApplicationContext(), correlationKey, buffer);
    }

    /**
     * Decodes a bitmap from the given buffer.
     *
     * @param buffer                Buffer to read
     * @return                      The decoded bitmap, or null when out of memory
     */
    public static Bitmap makeBitmap(byte[] buffer) {

        // Integer.MAX_VALUE only fills the limit parameter, which the overload ignores.
        return makeBitmap(buffer, Integer.MAX_VALUE);
    }
    
    /**
     * Decodes a bitmap from the given buffer at full size.
     *
     * @param buffer                Buffer to read
     * @param maxPixelCount         Not used
     * @return                      The decoded bitmap, or null when out of memory
     */
    public static Bitmap makeBitmap(byte[] buffer, int maxPixelCount) {

        if( LOG.isInfoEnabled() ) {
            LOG.info(String.format("makeBitmap-Length bufer: %s", buffer.length));
        }

        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = false;
            options.inDither = false;
            options.inSampleSize = 1;
            // ARGB_8888 at sample size 1 costs four bytes per pixel, so a 4000x3000 photo needs
            // about 48 MB, which is where OutOfMemoryError can arise.
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            
            // decodeByteArray also returns null for bytes that are not a decodable image, so a
            // null result does not always mean memory ran out.
            return BitmapFactory.decodeByteArray(buffer, 0, buffer.length, options);
            
        } catch (OutOfMemoryError eOOME) {
            LOG.error(eOOME.getMessage(), eOOME);
            
            // The call only requests a collection; the caller still has to handle the null result.
            System.gc();
            return null;
        }
    }

    /**
     * Compute the sample size as a function of minSideLength
     * and maxNumOfPixels.
     * minSideLength is used to specify that minimal width or height of
     * a bitmap.
     * maxNumOfPixels is used to specify the maximal size in pixels that
     * is tolerable in terms of memory usage.
     * <p/>
     * The function returns a sample size based on the constraints. Both
     * size and minSideLength can be passed in as a negative value which
     * indicates no care of the corresponding constraint. Up to 8 the sample
     * size is rounded up to a power of 2, above that to a multiple of 8.
     */
    public static int computeSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
        
        int initialSize = computeInitialSampleSize(options, minSideLength, maxNumOfPixels);
        int roundedSize;
        
        // Example: an initial size of 3 doubles 1 to 2 to 4, and 8 stays 8.
        if( initialSize <= 8 ) {
            
            roundedSize = 1;
            while( roundedSize < initialSize ) {
                roundedSize <<= 1;
            }
            
        } else {
            // Example: 9 becomes 16/8*8 = 16, and 17 becomes 24/8*8 = 24.
            roundedSize = (initialSize + 7) / 8 * 8;
        }
        
        return roundedSize;
    }

    private static int computeInitialSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
        
        // Using doubles keeps w*h from overflowing int and keeps the ratios fractional for ceil
        // and floor.
        double w = options.outWidth;
        double h = options.outHeight;
        
        // Example: 4000x3000 with a 1,000,000-pixel limit gives ceil(sqrt(12)) = 4, the smallest
        // factor that fits the limit.
        int lowerBound = (maxNumOfPixels < 0) ? 1 : (int) Math.ceil(Math.sqrt(w * h / maxNumOfPixels));
        // A negative minSideLength removes the side constraint, and 128 then serves as the
        // ceiling.
        int upperBound = (minSideLength < 0) ? 128 : (int) Math.min(Math.floor(w / minSideLength), Math.floor(h / minSideLength));

        // When the pixel limit needs more shrinking than the side limit allows, the pixel limit
        // wins. Example: lowerBound 4 and upperBound 2 return 4.
        if (upperBound < lowerBound) {
            // return the larger one when there is no overlapping zone.
            return lowerBound;
        }
        if ((maxNumOfPixels < 0) && (minSideLength < 0)) {
            return 1;
        } else if (minSideLength < 0) {
            return lowerBound;
        } else {
            // With a side constraint set, the largest factor that still keeps both sides at least
            // minSideLength is used.
            return upperBound;
        }
    }

    public void takePicture(Activity activity) {

        try {
            
            // The configured mode comes from the controller. Exceptions are only logged, so the
            // caller gets no signal.
            takePicture(activity, OSEController.getController().actionImageCapture);
            
        } catch (Exception e) {
            if( LOG.isErrorEnabled() ) {
                LOG.error(e.getMessage(), e);
            }
        }
    }
    
    public void takePicture(Activity activity, int actionImageCapture) {

        // The capture target is created before launch so that the camera app has a file to write
        // into.
        File capturedFile =
                DirectoryManager.createCaptureSharedFotos(activity, 0);

        takePictureWithPhoto(activity, actionImageCapture, capturedFile);
    }

    public void takePictureWithPhoto(Activity activity,
                                     int lastActionImageCapture, File initialFileToSave) {

        try {

            // The mode is stored before launch so that getLastCameraPackage can rebuild the
            // intent. It is overwritten below if the timestamp camera resolves.
            OSEController.getController().lastActionImageCapture = lastActionImageCapture;
            
            // A mode outside 0..9 throws ArrayIndexOutOfBoundsException here. The catch below only
            // logs it, so no activity starts.
            String actionCapture = ACTION_IMAGE_CAPTURE[lastActionImageCapture];

            if( lastActionImageCapture == actionImageCapture.DEFAULT_TIMESTAMP_GEO ) {

                Endereco userAddress = new Endereco();
                GeoBroker.loadLocation(activity, true, userAddress);
            }

            Intent intent = new Intent(actionCapture);

            // The three Fotoapparat modes pin the intent to this app's package, so their custom
            // action resolves only inside this app.
            if((actionImageCapture.FOTOAPPARAT == lastActionImageCapture)
                            || (actionImageCapture.FOTOAPPARAT_TIMESTAMP == lastActionImageCapture)
                            || (actionImageCapture.FOTOAPPARAT_TIMESTAMP_GEO == lastActionImageCapture)
            ) {

                intent.setPackage(OSEController.getApplicationContext().getPackageName());
            }

            // The resolved package is needed for the URI permission grants below, and it is also
            // kept in PACKAGE_CAMERA.
            String targetPackage = getCameraPackage(intent);

            // If the resolver picks the timestamp camera for any mode, both the stored mode and
            // the request code switch to TIMESTAMPCAMERAFREE, so onActivityResult sees 5.
            if( PACKAGENAME_TIMESTAMP_CAMERA_FREE.equalsIgnoreCase(targetPackage) ) {

                OSEController.getController().lastActionImageCapture = actionImageCapture.TIMESTAMPCAMERAFREE;
                lastActionImageCapture = actionImageCapture.TIMESTAMPCAMERAFREE;
            }

            if( actionImageCapture.TIMESTAMPCAMERAFREE == lastActionImageCapture ) {

                intent.setPackage(PACKAGENAME_TIMESTAMP_CAMERA_FREE);
            }

            IOSEApi oseApi = OSEController.getController().oseApi;

            if (LOG.isDebugEnabled())
                LOG.debug(oseApi.getFileProviderAuthority());

            // getUriForFile throws IllegalArgumentException when the file is outside the paths
            // configured for that authority; the catch below logs it and nothing is launched.
            Uri finalUri =
                    FileProvider.getUriForFile(activity,
                            oseApi.getFileProviderAuthority(),
                            initialFileToSave);
            
            if (LOG.isDebugEnabled())
            LOG.debug(targetPackage);

            if (LOG.isDebugEnabled())
            LOG.debug(finalUri.toString());

            // Must grant temporary permission to include WRITE for the camera app,
            // otherwise it won't be allowed to write out the file
            activity.grantUriPermission(targetPackage, finalUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            activity.grantUriPermission(targetPackage, finalUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            
            if (LOG.isDebugEnabled())
                LOG.debug(initialFileToSave.toString());

            // Standard capture apps write the photo to the URI in EXTRA_OUTPUT. The plain file
            // path goes along as well, under EXTRA_MEDIA_TARGET.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, finalUri);

            intent.putExtra(EXTRA_MEDIA_TARGET, initialFileToSave.getPath());
            intent.putExtra(EXTRA_VISIBLE_SETTING, Identificacao.admin);

            // The mode becomes the request code, which is how onActivityResult recognizes a camera
            // result.
            activity.startActivityForResult(intent,
                    lastActionImageCapture
            );
        } catch (Exception e) {
            if( LOG.isErrorEnabled() ) {
                LOG.error(e.getMessage(), e);
            }
        }
            
    }

    /**
     * Called when the camera view exits.
     *
     * @param requestCode   The request code originally supplied to startActivityForResult(),
     *                      allowing you to identify who this result came from.
     * @param resultCode    The integer result code returned by the child activity through its setResult().
     * @param intent        An Intent, which can return result data to the caller (various data can be
     *                      attached to Intent "extras").
     */
    public void onActivityResult(Activity activity, CameraResultListener cameraResultListener,
                                 int requestCode, int resultCode, Intent intent)  {

        // With no correlation key, processarFotos creates a new key and skips the local copy.
        onActivityResult(activity, cameraResultListener, (String)null, requestCode, resultCode, intent);
    }

    /**
     * Called when the camera view exits.
     *
     * @param requestCode       The request code originally supplied to startActivityForResult(),
     *                          allowing you to identify who this result came from.
     * @param resultCode        The integer result code returned by the child activity through its setResult().
     * @param intent            An Intent, which can return result data to the caller (various data can be attached to Intent "extras").
     */
    public void onActivityResult(Activity activity, CameraResultListener cameraResultListener,
                                      String correlationKey, int requestCode, int resultCode, Intent intent)  {

        // With no target file, a keyed result is written to the cache file through savePicture.
        onActivityResult(activity, cameraResultListener, null, correlationKey, requestCode, resultCode, intent);
    }

    public void onActivityResult(Activity activity, CameraResultListener cameraResultListener,
                                 File initialFileToSave, String correlationKey, int requestCode, int resultCode, Intent intent)  {

        try {
            
            // With no listener there is nowhere to report, so the result is dropped after logging,
            // and the capture file is neither read nor deleted.
            if (cameraResultListener == null) {
                if( LOG.isErrorEnabled() ) {
                    LOG.error("onActivityResult-cameraResultListener == null");
                }
                return;
            }

            // Only the ten mode codes that takePictureWithPhoto uses as request codes are accepted
            // here.
            if (    (requestCode == CameraHelper.actionImageCapture.DEFAULT)
                    || (requestCode == CameraHelper.actionImageCapture.OSE)
                    || (requestCode == CameraHelper.actionImageCapture.MMX8880)
                    || (requestCode == CameraHelper.actionImageCapture.FOTOAPPARAT)
                    || (requestCode == CameraHelper.actionImageCapture.OPENCAMERA)
                    || (requestCode == CameraHelper.actionImageCapture.TIMESTAMPCAMERAFREE)
                    || (requestCode == CameraHelper.actionImageCapture.FOTOAPPARAT_TIMESTAMP_GEO)
                    || (requestCode == CameraHelper.actionImageCapture.FOTOAPPARAT_TIMESTAMP)
                    || (requestCode == CameraHelper.actionImageCapture.DEFAULT_TIMESTAMP_GEO)
                    || (requestCode == CameraHelper.actionImageCapture.DEFAULT_TIMESTAMP)
            ){

                if (resultCode == Activity.RESULT_OK) {

                    processarFotos(activity, cameraResultListener, initialFileToSave, correlationKey, requestCode, resultCode, intent);

                } else if (resultCode == Activity.RESULT_CANCELED) {
                
                    cameraResultListener.fault("Cancelado!");

                } else {

                    // Any result code other than OK or CANCELED gets the same message as a cancel.
                    cameraResultListener.fault("Cancelado!");
                }

            } else {

                cameraResultListener.fault("Erro não identificado!");
            }
            
        } catch (Exception e) {

            if( LOG.isErrorEnabled() ) {
                LOG.error(e.getMessage(), e);
            }
            
            cameraResultListener.fault(e.getMessage());
        }
    }

    /**
     * This is the static gallery counterpart of onActivityResult. The caller supplies the picked
     * image URI instead of relying on a capture file.
     */
    public static void processSaveImageGallery(Activity activity, CameraResultListener cameraResultListener,
                                 Uri selectedImage, String correlationKey, int requestCode, int resultCode, Intent intent)  {

        try {
            
            if (cameraResultListener == null) {
                if( LOG.isErrorEnabled() ) {
                    LOG.error("onActivityResult-cameraResultListener == null");
                }
                return;
            }

            // Only REQUEST_CODE_GALLERY is accepted here; camera mode codes fall to the
            // unidentified-error branch.
            if (requestCode == REQUEST_CODE_GALLERY) {

                if (resultCode == Activity.RESULT_OK) {

                    processarGaleriaFotos(activity, cameraResultListener, selectedImage, correlationKey, requestCode, resultCode, intent);

                } else if (resultCode == Activity.RESULT_CANCELED) {
                
                    cameraResultListener.fault("Cancelado!");

                } else {

                    cameraResultListener.fault("Cancelado!");
                }

            } else {

                cameraResultListener.fault("Erro não identificado!");
            }
            
        } catch (Exception e) {

            if( LOG.isErrorEnabled() ) {
                LOG.error(e.getMessage(), e);
            }
            
            cameraResultListener.fault(e.getMessage());
        }
    }
    
    protected boolean processarFotos(Activity activity, CameraResultListener cameraResultListener,
                                     String correlationKey, int requestCode, int resultCode, Intent intent) {
        
        return processarFotos(activity, cameraResultListener, null, correlationKey, requestCode, resultCode, intent);
    }
    
    protected boolean processarFotos(Activity activity, CameraResultListener cameraResultListener,
                                     File initialFileToSave, String correlationKey, int requestCode, int resultCode, Intent intent) {
        
        // The capture file is found through DirectoryManager's static field, not through
        // initialFileToSave. A null value means there is no capture to process.
        if( DirectoryManager.lastCaptureSharedFileCreated == null ) {
            cameraResultListener.fault("Falha na recuperação da imagem!");
            return false;
        }
        
        try {

            File file = DirectoryManager.lastCaptureSharedFileCreated;
            Uri selectedImage = Uri.fromFile(file);

            byte[] buffer;

            // If the file is missing, the intent's data URI is used instead. A null intent then
            // throws NullPointerException, which the catch reports as a fault.
            if( file.exists() ) {
                buffer = CameraHelper.processPicture(selectedImage);
            } else {
                buffer = CameraHelper.processPicture(intent.getData());
            }
            
            // The temporary file is deleted whether or not processing produced bytes. A failed
            // delete is only logged.
            if( !file.delete() ) {
                if( LOG.isInfoEnabled() ) {
                    LOG.info(String.format("Foto não foi excluída! %s", file.getAbsolutePath()));
                }
            } else {
                if( LOG.isInfoEnabled() ) {
                    LOG.info(String.format("Foto excluída! %s", file.getAbsolutePath()));
                }
            }

            // Clearing both fields means a second result without a new capture faults at the null
            // check above.
            DirectoryManager.lastCaptureSharedFileCreated = null;
            DirectoryManager.lastCorrelationCaptureSharedFileCreated = null;
            
            if( buffer != null ) {

                if( buffer.length > 0 ) {

                    boolean existFile = false;
                    
                    // A null key gets a fresh key from ArquivoManager and skips the local copy,
                    // leaving existFile false.
                    if( correlationKey == null ) {

                        correlationKey = ArquivoManager.criarControleFoto();
                    } else {

                        // The processed bytes go to initialFileToSave when one is given, otherwise
                        // to the cache file for the key.
                        if( initialFileToSave != null ) {
                            existFile = saveFileFromBytes(activity, Uri.fromFile(initialFileToSave), buffer);
                        } else {
                            existFile = savePicture(activity, correlationKey, buffer);
                        }
                    }

                    // saveFileFromBytes and savePicture return true when the write fails, so a
                    // true existFile goes to fault without calling saveStorePicture. Otherwise the
                    // result of saveStorePicture decides the outcome.
                    if( !existFile && saveStorePicture(buffer, correlationKey) ) {
                        
                        // substring(0, 14) throws StringIndexOutOfBoundsException for a key
                        // shorter than 14 characters, and the catch then reports a fault instead
                        // of success.
                        cameraResultListener.success(correlationKey, correlationKey.substring(0, 14));

                    } else {
                        
                        LOG.error("Falha para salvar o arquivo!");
                        cameraResultListener.fault("Falha para salvar o arquivo!");
                    }

                } else {

                    LOG.error("Falha para recuperar a imagem!");
                    cameraResultListener.fault("Falha para recuperar a imagem!");
                }

            } else {
                LOG.error("Buffer vazio!");
                cameraResultListener.fault("Buffer vazio!");
            }
            
        } catch (Exception e) {

            if( LOG.isErrorEnabled() ) {

                LOG.error(e.getMessage(), e);
            }
            
            cameraResultListener.fault(e.getMessage());
        }
        
        // Every path returns false, so callers learn the outcome only through the listener.
        return false;
    }

    protected static boolean processarGaleriaFotos(Activity activity, CameraResultListener cameraResultListener,
                                     Uri selectedImage, String correlationKey, int requestCode, int resultCode, Intent intent) {
        
        try
        {
            // The gallery path reads the picked URI directly and never touches DirectoryManager's
            // capture fields.
            byte[] buffer = processPictureGallery(selectedImage);

            if( buffer != null ) {

                if( buffer.length > 0 ) {

                    boolean existFile = false;
                    
                    if( correlationKey == null ) {

                        correlationKey = ArquivoManager.criarControleFoto();
                    } else {

                        // Keyed gallery picks are always written to the cache file; this path has
                        // no target-file option.
                        existFile = savePicture(activity, correlationKey, buffer);
                    }
                    
                    if( !existFile && saveStorePicture(buffer, correlationKey) ) {

                        cameraResultListener.success(correlationKey, correlationKey.substring(0, 14));

                    } else {

                        cameraResultListener.fault("Falha para salvar o arquivo!");
                        LOG.error("Falha para salvar o arquivo!");
                    }

                } else {

                    cameraResultListener.fault("Falha para recuperar a imagem!");
                    LOG.error("Falha para recuperar a imagem!");
                }

            } else {

                cameraResultListener.fault("Buffer vazio!");
                LOG.error("Buffer vazio!");
            }
            
        } catch (Exception e) {

            if( LOG.isErrorEnabled() ) {

                LOG.error(e.getMessage(), e);
            }
            
            cameraResultListener.fault(e.getMessage());
        }
        
        return false;
    }
    
    public static boolean savePicture(Context context, String correlationKey, byte[] picture)
    {
        // A true result means the write failed, following saveFileFromBytes.
        return savePictureCache(context, correlationKey, picture);
    }
    
    public static boolean savePictureCache(Context context, String correlationKey, byte[] picture)
    {
        // The file comes from DirectoryManager.createCaptureFile for the key, and Uri.fromFile
        // turns it into a file URI that the ContentResolver can open.
        return saveFileFromBytes(context, Uri.fromFile(
                DirectoryManager.createCaptureFile(context, correlationKey, 0)), picture);
    }
    
    public static boolean savePictureSharedFotos(Context context, String correlationKey, byte[] picture)
    {
        // Same as savePictureCache, but the file comes from createCaptureSharedFotos for the key.
        return saveFileFromBytes(context, Uri.fromFile(
                DirectoryManager.createCaptureSharedFotos(context, correlationKey, 0)), picture);
    }

    /**
     * Writes the bytes to the given uri.
     *
     * @return true when writing failed
     */
    public static boolean saveFileFromBytes(Context context, Uri uri, byte[] pictureInBytes)
    {
        OutputStream fOut = null;
        boolean hasError = false;
        
        try {
            
            // The ContentResolver opens both file: and content: URIs, so one method serves every
            // caller in this class.
            fOut = context
                    .getContentResolver()
                    .openOutputStream(uri);
            
            fOut.write(pictureInBytes);
            fOut.close();
            
        } catch (IOException e) {

            // Only IOException is turned into a true result; any other exception propagates to the
            // caller.
            hasError = true;
            
            if( LOG.isErrorEnabled() ) {
                LOG.error(e.getMessage(), e);
            }
            
        } finally {
            
            // Closing again in finally covers the case where write threw before the close above.
            IOHelper.closeStream(fOut);
        }
        
        return hasError;
    }
    /**
     * Obtain the package name from an intent.
     */
    public static String getCameraPackage(Intent intent) {
        // Resolution goes through Utils, and the result is also kept in PACKAGE_CAMERA.
        return PACKAGE_CAMERA = Utils.getPackageByIntent(intent);
    }

    public static String getLastCameraPackage() {

        int lastActionImageCapture = OSEController.getController().lastActionImageCapture;
        // A stored mode outside 0..9 throws ArrayIndexOutOfBoundsException here, and this method
        // does not catch it.
        String actionCapture = ACTION_IMAGE_CAPTURE[OSEController.getController().lastActionImageCapture];

        Intent intent = new Intent(actionCapture);

        // Here only the FOTOAPPARAT mode is pinned to this app's package.
        if( actionImageCapture.FOTOAPPARAT == lastActionImageCapture ) {

            intent.setPackage(OSEController.getApplicationContext().getPackageName());
        }

        return getCameraPackage(intent);
    }
}
