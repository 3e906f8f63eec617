/*
 * Resolves the app's storage folders (cache, a "shared" cache subfolder, the photo folder, the
 * video folder, the database folder and public Downloads) and builds capture files from a
 * correlation string, where the ordinal picks ".jpg" or ".png". The photo capture builders record
 * the most recent file and correlation in two static fields, and lookup by correlation checks the
 * photo folder before the cache folder. It also reports free and total space, maps content and
 * document URIs to file paths through the MediaStore "_data" column, and writes byte dumps into
 * Downloads. Files are downloaded either into the cache through an HTTP callback or into public
 * Downloads through the system DownloadManager. A downloaded APK is then installed either through
 * a viewer intent or a PackageInstaller session.
 */
package br.net.ralredex.api.util;

import android.app.DownloadManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInstaller;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.os.StatFs;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.format.Formatter;

import androidx.core.content.FileProvider;

import br.net.ralredex.api.HostApplication;
import br.net.ralredex.api.comm.HttpHelper;
import br.net.ralredex.api.interfaces.IDownloadFile;
import br.net.ralredex.api.interfaces.IOSEApi;
import br.net.ralredex.api.io.IOHelper;
import br.net.ralredex.api.media.ArquivoManager;
import br.net.ralredex.api.media.CameraHelper;
import br.net.ralredex.api.services.OSEController;
import br.net.ralredex.api.slf4j.Logs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.slf4j.Logger;

/**
 * Every member except isExternalStorageReadable is static, so callers use the class without an
 * instance. Many helpers take their Context from OSEController instead of a parameter.
 */
public class DirectoryManager {

    /**
     * Used for debug tracing of resolved paths and for logging caught exceptions.
     */
    private final static Logger LOG = Logs
            .of(DirectoryManager.class);
    private static final String TAG = "DirectoryManager";
    /**
     * Folder name for photos. On API 29+ it sits under the cache dir, on older releases it is a
     * top-level public external directory, and saveImageToGallery uses it as a subfolder of
     * Pictures.
     */
    private static final String PATH_OSE_FOTOS = "OSE_Fotos";
    /**
     * Appended to the internal files dir by getApplicationDirectoryVideoPath.
     */
    private static final String PATH_OSE_VIDEOS = "OSE_Videos";

    /**
     * Overwritten by createCaptureSharedFile and createCaptureSharedFotos on every call, so it
     * holds whichever was built last, in either folder. getFileByCorrelation also overwrites it,
     * because it calls createCaptureSharedFotos.
     */
    public static File lastCaptureSharedFileCreated = null;
    /**
     * Correlation string paired with lastCaptureSharedFileCreated; both are assigned together.
     */
    public static String lastCorrelationCaptureSharedFileCreated = null;

    /**
     * Returns false when external storage is not mounted or the name is empty; fileName must not
     * be null, since equals is called on it. Otherwise the name is resolved against the external
     * storage root, so an absolute path already under that root is checked as is.
     */
    protected static boolean testFileExists(String fileName){

        if(!testSaveLocationExists() || fileName.equals("")){
            return false;
        }

        String location = Environment.getExternalStorageDirectory().toString();

        File photo = constructFilePaths(location, fileName);

        return photo.exists();
    }

    /**
     * Returns available external storage in KB, -1 when storage is not mounted, and 0 when StatFs
     * fails.
     */
    protected static long getFreeDiskSpace(){


        String status = Environment.getExternalStorageState();

        long freeSpace = 0;

        if(status.equals(Environment.MEDIA_MOUNTED)) {

            try {

                File path = Environment.getExternalStorageDirectory();

                StatFs stat = new StatFs(path.getPath());

                long blockSize = stat.getBlockSize();

                long availableBlocks = stat.getAvailableBlocks();

                // The multiplication happens first, in long arithmetic. For example 1,000,000
                // available blocks of 4096 bytes gives 4,096,000,000 / 1024 = 4,000,000 KB.
                freeSpace= availableBlocks * blockSize / 1024;

            }catch (Exception e){
                freeSpace = 0;
                e.printStackTrace();

            }

        }else{
            return -1;
        }

        return freeSpace;
    }

    /**
     * True only for MEDIA_MOUNTED; a read-only mount counts as no save location.
     */
    protected static boolean testSaveLocationExists(){

        String sDCardStatus = Environment.getExternalStorageState();
        boolean status = true;

        if(sDCardStatus.equals(Environment.MEDIA_MOUNTED)){
            status = true;
        }else{
            status = false;
        }

        return status;

    }

    /**
     * The prefix test is purely textual. With base "/storage/emulated/0", "a.jpg" becomes
     * "/storage/emulated/0/a.jpg", while "/storage/emulated/0/a.jpg" is used unchanged and not
     * doubled.
     */
    private static File constructFilePaths (String baseDirectory, String newDirectory) {

        File newPath;

        if (newDirectory.startsWith(baseDirectory)) {

            newPath = new File(newDirectory);

        } else {

            newPath = new File(baseDirectory + "/" + newDirectory);

        }

        return newPath;

    }

    /**
     * Absolute path of the app cache dir; capture files, logs and HTTP downloads all live here.
     */
    public static String getTempDirectoryPath(Context context) {
        File file = getApplicationDirectoryCachePath(context);
        return file.getAbsolutePath();
    }

    /**
     * Resolves through getApplicationDirectoryFotoPath, so calling it also creates the photo
     * folder if it is missing.
     */
    public static String getFileDirectoryPath(Context context) {
        File file = getApplicationDirectoryFotoPath(context);
        return file.getAbsolutePath();
    }

    /**
     * Returns the internal files dir and logs it at debug level.
     */
    public static String getAssetsDirectoryPath(Context context) {

        String retorno = context.getFilesDir().getAbsolutePath();
        if (LOG.isDebugEnabled()) {
            LOG.debug(retorno);
        }
        return retorno;
    }

    /**
     * Same as the Context overload, using the controller's application context.
     */
    public static File getApplicationDirectoryCachePath() {
        Context context = OSEController.getApplicationContext();
        return getApplicationDirectoryCachePath(context);
    }

    /**
     * Returns the "shared" subfolder of the cache dir, creating it and any missing parents on
     * first use.
     */
    public static File getApplicationDirectorySharedCachePath(Context context) {
        File diretorioBase = getApplicationDirectoryCachePath(context);
        File diretorioCompartilhado = new File(diretorioBase, "shared");
        if (!diretorioCompartilhado.exists()) {
            diretorioCompartilhado.mkdirs();
        }

        return diretorioCompartilhado;
    }

    /**
     * Either branch returns context.getCacheDir(), so the result is the same whatever the build
     * flag says.
     */
    public static File getApplicationDirectoryCachePath(Context context) {
        boolean isDebugBuild = HostApplication.getApplication().getIsDebugBuild();
        if (isDebugBuild) {
            return context.getCacheDir();
        } else {

            return context.getCacheDir();
        }
    }

    /**
     * Returns the "shared" subfolder of the photo folder, creating it on demand.
     */
    public static File getApplicationDirectorySharedFotoPath(Context context) {
        File diretorioBase = getApplicationDirectoryFotoPath(context);
        File diretorioCompartilhado = new File(diretorioBase, "shared");
        if (!diretorioCompartilhado.exists()) {
            diretorioCompartilhado.mkdirs();
        }

        return diretorioCompartilhado;
    }

    /**
     * API 29 (Q) and later use cacheDir/OSE_Fotos inside app storage. Earlier releases use the
     * public external directory named OSE_Fotos.
     */
    public static File getApplicationDirectoryFotoPath(Context context) {
        File dirFotos = null;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
            File path = context.getCacheDir();
            dirFotos = new File(path, PATH_OSE_FOTOS);
        } else {
            dirFotos = Environment
                    .getExternalStoragePublicDirectory(PATH_OSE_FOTOS);
        }


        // A failed mkdirs is only logged. The File is still returned, so callers may get a folder
        // that does not exist.
        if (!dirFotos.exists()) {
            boolean filePhotoCreated = dirFotos.mkdirs();
            if (!filePhotoCreated) {
                LOG.error("Nao foi possivel criar: " + dirFotos.getAbsolutePath());
            }
        }

        if (LOG.isDebugEnabled()) {
            LOG.debug(dirFotos.getAbsoluteFile().toString());
            LOG.debug(dirFotos.toString());
        }

        return dirFotos;
    }

    /**
     * Writable means fully mounted; MEDIA_MOUNTED_READ_ONLY returns false here but true in
     * isExternalStorageReadable.
     */
    public static boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }
        return false;
    }

    public boolean isExternalStorageReadable() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state) ||
                Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            return true;
        }
        return false;
    }


    /**
     * Builds filesDir + separator + OSE_Videos. Unlike the photo folder, it is not created here.
     */
    public static File getApplicationDirectoryVideoPath(Context context) {
        String pathDataDir = context.getFilesDir()
                + File.separator
                + PATH_OSE_VIDEOS;
        File dirVideos = new File(pathDataDir);
        if (LOG.isDebugEnabled()) {
            LOG.debug("",dirVideos.getAbsoluteFile().toString());
            LOG.debug("",dirVideos.toString());
        }

        return dirVideos;
    }

    /**
     * Lists bare file names, not paths, from the cache dir itself; files in its "shared" subfolder
     * are not included. File.list returns null when the directory cannot be read.
     */
    public static String[] getAllImages(Context context) {
        File file = getApplicationDirectoryCachePath(context);
        // Only .jpg and .png files are listed.
        FilenameFilter filter = new FilenameFilter() {
            // The match is case-insensitive and anywhere in the name, so "A.JPG" and "x.png.bak"
            // are both accepted.
            public boolean accept(File dir, String name) {
                return name.toLowerCase().contains(".jpg")
                    || name.toLowerCase().contains(".png");
            }
        };
        return file.list(filter);
    }

    /**
     * Derives correlations from the cached image names by cutting off the last four characters,
     * which assumes a four-character extension such as ".jpg". For example "abc123.png" gives
     * "abc123".
     */
    public static String[] getCorrelationImages(Context context) {
        String[] imagesFilenames = getAllImages(context);
        String[] imagesCorrelations = new String[imagesFilenames.length];
        int len = imagesCorrelations.length;
        for (int count = 0; count < len; count++) {
            String correlation = imagesFilenames[count];
            int realSize = correlation.length() - 4;
            String extensionlessFilename = correlation.substring(0,
                    realSize);
            imagesCorrelations[count] = extensionlessFilename;
        }
        return imagesCorrelations;
    }

    /**
     * Adds a slash only when path1 lacks a trailing one: ("a", "b") and ("a/", "b") both give
     * "a/b". A leading slash on path2 is kept, so ("a/", "/b") gives "a//b".
     */
    public static String combine(String path1, String path2) {
        String retorno = path1;
        if (path1.endsWith("/")) {
            retorno += path2;
        } else {
            retorno += "/" + path2;
        }

        return retorno;
    }

    public static String getFileNameByURI(String uri) {
        String retorno = null;
        try {
            java.net.URI javaUri = new java.net.URI(uri);
            String path = javaUri.getPath();
            path = java.net.URLEncoder.encode(path, "utf-8");
            retorno = path.replace("%2F", "");
        } catch (Exception e) {
            e.printStackTrace();
            retorno = null;
        }
        return retorno;
    }

    /**
     * Uses the fixed correlation "tmp1", so repeated calls with the same ordinal name the same
     * file.
     */
    public static File createCaptureFile(Context context,
            int imageOrdinal) {
        return createCaptureFile(context,"tmp1",imageOrdinal);
    }
    /**
     * Only builds the File object and creates nothing on disk. Ordinal 0 picks ".jpg" and any
     * other value picks ".png": ("abc", 1) gives <cache>/abc.png.
     */
    public static File createCaptureFile(Context context, String correlation,
                                         int imageOrdinal) {
        File image = null;
        if (imageOrdinal == 0) {
            image = new File(getTempDirectoryPath(context),
                    String.format("%s.jpg", correlation));
        } else {
            image = new File(getTempDirectoryPath(context),
                    String.format("%s.png", correlation));
        }
        return image;
    }

    /**
     * The correlation comes from ArquivoManager.criarControleFoto and then goes into the shared
     * cache folder variant.
     */
    public static File createCaptureSharedFile(Context context,
                                               int imageOrdinal) {
        String correlation = ArquivoManager.criarControleFoto();
        return createCaptureSharedFile(context,correlation,imageOrdinal);
    }

    /**
     * Same as createCaptureSharedFile, but the file goes in the photo folder.
     */
    public static File createCaptureSharedFotos(Context context,
                                               int imageOrdinal) {
        String correlation = ArquivoManager.criarControleFoto();
        return createCaptureSharedFotos(context,correlation,imageOrdinal);
    }

    /**
     * Same naming rule as createCaptureFile, but placed in the cache "shared" subfolder; it also
     * records the file and correlation in the static last-created fields.
     */
    public static File createCaptureSharedFile(Context context, String correlation,
                                               int imageOrdinal) {
        File image = null;
        if (imageOrdinal == 0) {
            image = new File(getApplicationDirectorySharedCachePath(context),
                    String.format("%s.jpg", correlation));
        } else {
            image = new File(getApplicationDirectorySharedCachePath(context),
                    String.format("%s.png", correlation));
        }
        lastCaptureSharedFileCreated = image;
        lastCorrelationCaptureSharedFileCreated = correlation;
        return image;
    }

    /**
     * Builds <photo folder>/<correlation>.jpg and turns it into a FileProvider content URI. It
     * then grants read and write on that URI to the package returned by
     * CameraHelper.getLastCameraPackage, so that app can write the image through the URI.
     * getUriForFile throws IllegalArgumentException when the authority's configured paths do not
     * cover the photo folder.
     */
    public static File createFileSharedFotoWithPermission(String correlation) {
        File image = null;
        IOSEApi oseApi  = OSEController.getController().oseApi;
        String selectedApp = CameraHelper.getLastCameraPackage();

        if (LOG.isDebugEnabled()){
            LOG.debug(oseApi.getFileProviderAuthority());
        }

        image = new File(getApplicationDirectoryFotoPath(OSEController.getApplicationContext()),
                String.format("%s.jpg", correlation));

        Uri imageUri = FileProvider.getUriForFile(OSEController.getApplicationContext(),
                oseApi.getFileProviderAuthority(), image);

        if (LOG.isDebugEnabled()){
            LOG.debug(selectedApp);
        }
        if (LOG.isDebugEnabled()){
            LOG.debug(imageUri.toString());
        }
        
        // Each grant call carries one flag, so write and read are granted by two separate calls to
        // the same package and URI.
        OSEController.getApplicationContext().grantUriPermission(selectedApp, imageUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        OSEController.getApplicationContext().grantUriPermission(selectedApp, imageUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);

        return image;
    }

    /**
     * Unlike createFileSharedFotoWithPermission, this grants no URI permission; it only names the
     * file and updates the last-created fields.
     */
    public static File createCaptureSharedFotos(Context context, String correlation,
                                               int imageOrdinal) {
        File image = null;
        if (imageOrdinal == 0) {
            image = new File(getApplicationDirectoryFotoPath(context),
                    String.format("%s.jpg", correlation));
        } else {
            image = new File(getApplicationDirectoryFotoPath(context),
                    String.format("%s.png", correlation));
        }
        lastCaptureSharedFileCreated = image;
        lastCorrelationCaptureSharedFileCreated = correlation;
        return image;
    }

    /**
     * Delegates to the Context overload using the controller's application context.
     */
    public static String getPathDatabase() {
        String pathDatabase = "";
        OSEController controller = OSEController.getController();
        pathDatabase = getPathDatabase(OSEController.getApplicationContext());
        return pathDatabase;
    }

    /**
     * Debug builds keep databases in the cache dir of the controller's application context, not
     * the context passed in. Release builds use the parent directory of the "OSE.db" database
     * path, which is the app's standard databases folder.
     */
    public static String getPathDatabase(Context context) {
        String pathDatabase;
        IOSEApi api = OSEController.getController().oseApi;
        if (api.getIsDebugBuild()) {
            pathDatabase = getTempDirectoryPath(
                    OSEController.getApplicationContext());
        } else {
            pathDatabase = context.getDatabasePath("OSE.db")
                    .getParent();
        }
        return pathDatabase;
    }


    /**
     * Joins the name onto getPathDatabase() without checking that the file exists.
     */
    public static String getDatabaseLocation(String databaseName) {
        File fileLocation = new File(getPathDatabase(), databaseName);
        if (LOG.isDebugEnabled()) {
            LOG.debug(fileLocation.toString());
        }

        return fileLocation.toString();
    }

    /**
     * Resolves the same location as getDatabaseLocation and reports whether a file is there,
     * logging the path at info level.
     */
    public static boolean databaseExists(String databaseName) {
        File fileLocation = new File(getPathDatabase(), databaseName);
        if (LOG.isInfoEnabled()) {
            LOG.info(fileLocation.toString());
        }

        return fileLocation.exists();

    }

    /**
     * Wraps the path in a File and reads the whole file into memory.
     */
    public static byte[] getByteArrayFromFile(String filename)
            throws FileNotFoundException, IOException {
        File file = new File(filename);
        return getByteArrayFromFile(file);
    }

    public static byte[] getByteArrayFromFile(File file)
            throws FileNotFoundException, IOException {

        // Reads in 1 KB chunks until read returns -1, so the result is the full file content. An
        // empty file gives an empty array.
        FileInputStream fis = new FileInputStream(file);

        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        for (int readNum; (readNum = fis.read(buf)) != -1; ) {
            // Writes to this byte array output stream
            bos.write(buf, 0, readNum);
        }
        return bos.toByteArray();
    }

    /**
     * The argument is a correlation, not a path: "abc" reads <cache>/abc.jpg, and a missing file
     * throws FileNotFoundException.
     */
    public static byte[] getPhoto(String filename)
            throws FileNotFoundException, IOException {
        File file = createCaptureFile(OSEController.getApplicationContext(),
                filename, 0);
        return getByteArrayFromFile(file);
    }

    /**
     * Same mounted-state test as isExternalStorageWritable.
     */
    public static boolean externalMemoryAvailable() {
        return android.os.Environment.getExternalStorageState().equals(
                android.os.Environment.MEDIA_MOUNTED);
    }

    /**
     * formatSize turns 0 into an empty string, so a full partition shows as "".
     */
    public static String getFreeSpaceInternalFormat() {
        return formatSize(getFreeSpaceInternal());
    }

    /**
     * Free bytes on the data partition that holds app-internal storage.
     */
    public static Long getFreeSpaceInternal() {
        return Environment.getDataDirectory().getFreeSpace();
    }

    public static String getTotalSpaceInternalFormat() {
        return formatSize(getTotalSpaceInternal());
    }

    public static Long getTotalSpaceInternal() {
        return Environment.getDataDirectory().getTotalSpace();
    }

    /**
     * Returns an empty string when external storage is not mounted or getFreeSpaceExternal gives
     * 0.
     */
    public static String getFreeSpaceExternalFormat() {
        String freeSpace = "";
        if (externalMemoryAvailable()) {
            freeSpace = formatSize(getFreeSpaceExternal());
        }
        return freeSpace;
    }

    /**
     * A value exactly equal to the internal free space is reported as 0. For example, if both
     * figures are 12,345,678,900 bytes, the method returns 0, and it also returns 0 when storage
     * is not mounted.
     */
    public static Long getFreeSpaceExternal() {
        long freeSpace = 0;
        if (externalMemoryAvailable()) {
            freeSpace = Environment.getExternalStorageDirectory()
                    .getFreeSpace();
            if (getFreeSpaceInternal() == freeSpace) {
                freeSpace = 0;
            }
        }
        return freeSpace;
    }

    public static String getTotalSpaceExternalFormat() {
        String totalSpace = "";
        if (externalMemoryAvailable()) {
            totalSpace = formatSize(getTotalSpaceExternal());
        }
        return totalSpace;
    }

    /**
     * Applies the same rule as getFreeSpaceExternal to totals: 0 when not mounted or when the
     * external total equals the internal total.
     */
    public static long getTotalSpaceExternal() {
        long totalSpace = 0;
        if (externalMemoryAvailable()) {
            totalSpace = Environment.getExternalStorageDirectory()
                    .getTotalSpace();
            if (getTotalSpaceInternal() == totalSpace) {
                totalSpace = 0;
            }
        }
        return totalSpace;
    }

    /**
     * Adds up the byte lengths of the .jpg/.png files directly in the cache dir; subfolders are
     * not walked. For example, files of 1000 and 2500 bytes give 3500.
     */
    public static long getTotalSpaceFolderCache() {
        File file = getApplicationDirectoryCachePath();
        // Only .jpg and .png files are counted.
        FilenameFilter filter = new FilenameFilter() {
            public boolean accept(File dir, String name) {
                return name.toLowerCase().contains(".jpg")
                        || name.toLowerCase().contains(".png");
            }
        };
        File[] files = file.listFiles(filter);
        long totalSpace = 0;
        int total = files.length;
        for (int count = 0; count < total; count++) {
            File file1 = files[count];
            totalSpace = totalSpace + file1.length();
        }

        return totalSpace;
    }

    public static String getTotalSpaceFolderCacheFormat() {
        return formatSize(getTotalSpaceFolderCache());
    }

    /**
     * Returns 0 when getAllImages returns null, so a cache dir that cannot be read counts as
     * empty.
     */
    public static int getTotalFiles() {
        String[] files = getAllImages(
                OSEController.getApplicationContext());
        return files != null ? files.length : 0;
    }

    public static String getTotalFilesFormat() {
        return Integer.toString(getTotalFiles());
    }

    /**
     * Returns an empty string for 0 instead of a "0 B" text. Any other value is formatted by
     * Android's Formatter with units for the current locale.
     */
    public static String formatSize(long aDiskSize) {
        String retorno = "";
        if (aDiskSize != 0) {
            retorno = Formatter.formatFileSize(
                    OSEController.getApplicationContext(), aDiskSize);
        }
        return retorno;
    }

    /**
     * The context argument is not used; the result is always the public Downloads directory.
     */
    public static File getDownloadDirectory(Context context){
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
    }

    public static String getDownloadDirectoryPath(Context context) {
        return getDownloadDirectory(context).getAbsolutePath();
    }

    /**
     * Uses the controller's application context.
     */
    public static Boolean saveFileForFolderDump(String fileName, byte[] dump) {
        Context context = OSEController.getApplicationContext();
        return saveFileForFolderDump(context, fileName, dump);
    }

    /**
     * Only builds the File inside Downloads; the file itself appears when a stream is opened on
     * it. The permission setters' boolean results are ignored. The media scan request is
     * asynchronous with no callback, so it may run before any content is written.
     */
    public static File createFileDownloadFolder(String fileName){
        File folder = DirectoryManager.getDownloadDirectory(OSEController.getApplicationContext());
        File file = new File(folder, fileName);
        file.setExecutable(true);
        file.setReadable(true);
        file.setWritable(true);
        MediaScannerConnection.scanFile(OSEController.getApplicationContext(),
                new String[] {
                        file.toString()
                }, null, null);
        return file;
    }

    /**
     * Returns an open stream onto Downloads/<fileName>, or null if opening fails. The caller must
     * close it.
     */
    public static OutputStream getFileStreamForDump(Context context, String fileName){
        OutputStream content = null;
        try {
            File file = DirectoryManager.createFileDownloadFolder(fileName);
            content = context.getContentResolver().
                    openOutputStream(Uri.fromFile(file));
        } catch (Exception e) {
            LOG.error(e.getMessage(), e);
        }
        return content;
    }

    /**
     * Returns true only after the whole array is written and the stream closes without error. The
     * explicit close surfaces flush errors before success is set, and the finally block closes the
     * stream when an exception is thrown earlier.
     */
    public static Boolean saveFileForFolderDump(Context context, String fileName, byte[] dump) {
        Boolean retorno = false;
        OutputStream content = null;
        try {
            File file = DirectoryManager.createFileDownloadFolder(fileName);
            content = context.getContentResolver().
                    openOutputStream(Uri.fromFile(file));
            content.write(dump);
            content.close();
            retorno = true;
        } catch (Exception e) {
            LOG.error(e.getMessage(), e);
        } finally {
            IOHelper.closeStream(content);
        }

        return retorno;
    }

    /**
     * Defaults to the "text/plain" MIME type and allows media scanning.
     */
    public static Boolean addManagerDownload(String title, String description, String fileName) {
        return addManagerDownload(title, description, "text/plain", fileName, true);
    }

    /**
     * Registers an already-written Downloads file with DownloadManager as a completed download,
     * shown with a notification. The length is read from the file, so a missing file is recorded
     * with length 0. Any exception is logged and gives false.
     */
    public static Boolean addManagerDownload(String title, String description, String mimeType, String fileName, boolean isMediaScannerScannable) {
        Boolean retorno = false;
        Context context = OSEController.getApplicationContext();
        try {
            File file = DirectoryManager.createFileDownloadFolder(fileName);
            DownloadManager downloadManager = (DownloadManager)context.getSystemService(context.DOWNLOAD_SERVICE);
            downloadManager.addCompletedDownload(title, description, true, mimeType, file.getAbsolutePath(), file.length(), isMediaScannerScannable);
            retorno = true;
        } catch (Exception e) {
            LOG.error(e.getMessage(), e);
        }

        return retorno;
    }

    /**
     * Matches the platform's external storage documents provider by its authority.
     */
    public static boolean isExternalStorageDocument(Uri uri) {
        return "com.android.externalstorage.documents".equals(uri.getAuthority());
    }

    public static boolean isDownloadsDocument(Uri uri) {
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }

    public static boolean isMediaDocument(Uri uri) {
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }

    /**
     * Returns a file-system path for a URI, or null when it cannot be resolved. Document URIs are
     * routed by provider authority, other content URIs query "_data" directly, file URIs return
     * their path, and any exception is logged and gives null.
     */
    public static String getPath(Uri uri) {
        try {
            if (DocumentsContract.isDocumentUri(OSEController.getApplicationContext(), uri)) {

                // ExternalStorageProvider
                if (isExternalStorageDocument(uri)) {
                    final String docId = DocumentsContract.getDocumentId(uri);
                    // A document id such as "primary:Download/a.pdf" gives the root plus
                    // "/Download/a.pdf". Ids for any volume other than "primary" return null.
                    final String[] split = docId.split(":");
                    final String type = split[0];
                    String retorno = null;

                    if ("primary".equalsIgnoreCase(type)) {
                        retorno = Environment.getExternalStorageDirectory() + "/" + split[1];
                    }
                    return retorno;
                }
                // DownloadsProvider
                else if (isDownloadsDocument(uri)) {

                    final String docId = DocumentsContract.getDocumentId(uri);
                    // The document id is parsed as a numeric row id. A non-numeric id throws
                    // NumberFormatException, which the outer catch turns into null.
                    final Uri contentUri = ContentUris.withAppendedId(
                            Uri.parse("content://downloads/public_downloads"), Long.valueOf(docId));

                    return getDataColumn(OSEController.getApplicationContext(), contentUri, null, null);
                }
                // MediaProvider
                else if (isMediaDocument(uri)) {
                    final String docId = DocumentsContract.getDocumentId(uri);
                    // An id such as "image:42" selects the Images table and queries _id=42. A type
                    // other than image, video or audio leaves contentUri null.
                    final String[] split = docId.split(":");
                    final String type = split[0];

                    Uri contentUri = null;
                    switch (type) {
                        case "image":
                            contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                            break;
                        case "video":
                            contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                            break;
                        case "audio":
                            contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                            break;
                    }

                    final String selection = "_id=?";
                    final String[] selectionArgs = new String[]{
                            split[1]
                    };

                    return getDataColumn(OSEController.getApplicationContext(), contentUri, selection, selectionArgs);
                }
            }
            else if ("content".equalsIgnoreCase(uri.getScheme())) {
                return getDataColumn(OSEController.getApplicationContext(), uri, null, null);
            }
            else if ("file".equalsIgnoreCase(uri.getScheme())) {
                return uri.getPath();
            }
        } catch(Exception e) {
            LOG.error(e.getMessage(), e);
        }
        return null;
    }

    /**
     * Projects only the "_data" column and returns its value from the first row. It returns null
     * when there is no cursor, no rows, or an error, and the cursor is always closed in finally.
     */
    public static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        Cursor cursor = null;
        final String column = "_data";
        final String[] projection = {
                column
        };

        try {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs,null);
            if (cursor != null && cursor.moveToFirst()) {
                final int column_index = cursor.getColumnIndexOrThrow(column);
                return cursor.getString(column_index);
            }
        } catch (Exception e) {
            LOG.error(e.getMessage(), e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Builds "<cache path>/<fileName>" with a literal slash separator.
     */
    public static String getFileLogByName(String fileName) {
        return String.format("%s/%s"
                        , getTempDirectoryPath(OSEController.getApplicationContext())
                        , fileName);
    }

    /**
     * Default log file location: loggers.txt in the cache dir.
     */
    public static String getFileLog() {
        return getFileLogByName("loggers.txt");
    }

    /**
     * Looks for <correlation>.jpg in the photo folder first, then in the cache dir, and returns
     * null when neither exists; .png captures are not found. The first probe goes through
     * createCaptureSharedFotos, so even a lookup overwrites the static last-created fields and may
     * create the photo folder.
     */
    public static File getFileByCorrelation(Context context, String correlation)
    {
        File imageFile = createCaptureSharedFotos(context, correlation, 0);
        if (!imageFile.exists()) {
            imageFile = createCaptureFile(context,
                    correlation, 0);
        }
        File retorno = null;
        if (imageFile.exists()) {
            retorno = imageFile;
        }
        return retorno;
    }

    /**
     * Returns the absolute path of the file found by getFileByCorrelation, or null.
     */
    public static String getPathFileByCorrelation(Context context, String correlation)
    {
        String retorno = null;

        File imageFile = getFileByCorrelation(context, correlation);
        if (imageFile != null && imageFile.exists()) {
            retorno = imageFile.getAbsolutePath();
        }
        return retorno;
    }

    /**
     * The target is <cache>/<fileName>. If it already exists, the listener is called at once on
     * the caller's thread with (true, file) and no request is made. Otherwise the result is
     * delivered later on the main thread.
     */
    public static void downloadFile(Context context, String fileName, String url, IDownloadFile listener)  {
        File file = new File(
                DirectoryManager.getTempDirectoryPath(context)
                , fileName);

        if (file.exists()) {
            listener.handle(true, file);
        } else {

            File newFile = file;
            Callback callback = new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // Network failures post (false, null) to the main looper, so the listener
                    // always runs on the UI thread in this path.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            listener.handle(false, null);
                        }
                    });
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // write the response body to the local file; an error status (e.g. 404) saves nothing
                    OutputStream content = null;
                    boolean success = false;
                    try
                    {
                        // Only status 200 counts as success; any other code, including other 2xx
                        // codes, throws and leaves success false.
                        if (response.code() != 200) {
                            throw new IOException("HTTP " + response.code());
                        }
                        content = context.getContentResolver().
                                openOutputStream(Uri.fromFile(newFile));
                        // The whole body is read into memory before writing, so a large download
                        // needs a matching heap allocation.
                        byte[] buffer = response.body()
                                .bytes();
                        content.write(buffer);
                        content.close();
                        success = true;
                    }
                    catch(Exception ex)
                    {

                    }
                    finally {
                        IOHelper.closeStream(content);
                        // Closing the response releases the connection whether or not the write
                        // succeeded.
                        response.close();
                    }
                    // A final copy is needed because the anonymous Runnable can only capture
                    // effectively final locals. After a response, a failure is reported as (false,
                    // newFile), not (false, null) as in onFailure.
                    final boolean finalSuccess = success;
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            listener.handle(finalSuccess, newFile);
                        }
                    });
                }
            };
            try {
                HttpHelper.httpGet(url, callback);
            }
            catch(Exception ex){
                // If httpGet throws synchronously, the listener is called on the caller's thread,
                // not posted to the main looper.
                listener.handle(false, null);
            }
        }
    }

    /**
     * Runs downloadFileToPublicFolder on a new plain thread, so receiver registration and
     * enqueueing happen off the caller's thread.
     */
    public static void asyncDownloadFile(
            Context contextActivity
            , String title
            , String fileName
            , String url
            , boolean autoinstall) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                downloadFileToPublicFolder(contextActivity, title, fileName,url, autoinstall);
            }
        });
        thread.start();
    }

    /**
     * Defaults autoinstall to true, so the APK install starts once the download completes.
     */
    public static void downloadFileToPublicFolder(Context context, String title, String fileName, String url) {
        downloadFileToPublicFolder(context, title, fileName, url, true);
    }

    /**
     * Hands the URL to the system DownloadManager, which saves it to Downloads/<fileName> and
     * shows a notification while it runs and after it completes.
     */
    public static void downloadFileToPublicFolder(final Context context, String title, final String fileName, String url, boolean autoinstall) {

        // the id of this download, known once it is enqueued below
        final long[] downloadId = {-1};
        if (autoinstall) {
            // Ignores completion broadcasts for other downloads. On a match it unregisters itself
            // before installing, so it handles only one completion.
            BroadcastReceiver onComplete = new BroadcastReceiver() {
                @Override
                public void onReceive(Context ctxt, Intent intent) {
                    String action = intent.getAction();
                    if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)
                            && intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1) == downloadId[0]) {
                        context.getApplicationContext().unregisterReceiver(this);
                        installFromDownloadDiretory(context, fileName);
                    }
                }
            };
            // The receiver is registered on the application context before enqueueing, so it
            // outlives an activity context and is in place before any completion.
            context.getApplicationContext().registerReceiver(onComplete,
                    new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        }

        Uri uri = Uri.parse(url);
        DownloadManager.Request request = new DownloadManager.Request(uri);
        request.setTitle(title);

        request.allowScanningByMediaScanner();
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        // Saves to Downloads/<fileName>, the same location installFromDownloadDiretory later
        // resolves.
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);

        DownloadManager manager = (DownloadManager) context.getApplicationContext()
                .getSystemService(context.getApplicationContext().DOWNLOAD_SERVICE);

        downloadId[0] = manager.enqueue(request);
    }

    public static void installFromDownloadDiretory(Context context, String fileName) {
        installFromDownloadDiretory(context, fileName, null, false);
    }

    /**
     * Builds Downloads/<fileName> and gets a content URI from the "<package>.fileprovider"
     * authority. In silent mode the APK bytes are streamed into installPackage with no expected
     * package name. Otherwise a viewer intent with the APK MIME type is started, leaving the
     * install to the system installer UI.
     */
    public static void installFromDownloadDiretory(Context context, String fileName, String packageName, boolean silent) {
        String file = String.format("%s/%s", getDownloadDirectory(context.getApplicationContext()), fileName);

        File f = new File(file);

        Uri apkUri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", f);
        context.grantUriPermission(context.getPackageName(), apkUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        context.grantUriPermission(context.getPackageName(), apkUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);

        if (silent) {
            try {
                ParcelFileDescriptor parcelFileDescriptor =
                        context.getContentResolver().openFileDescriptor(apkUri, "r", null);
                InputStream inputStream =
                        new FileInputStream(parcelFileDescriptor.getFileDescriptor());
                installPackage(context, inputStream, null);
            } catch (IOException e) {
                LOG.error(e.toString());
            }
        } else {

            Intent intent = new Intent(Intent.ACTION_VIEW);
            // FLAG_ACTIVITY_NEW_TASK is required to start an activity from a non-Activity context,
            // such as the application context the download receiver passes along.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(apkUri,
                    "application/vnd.android.package-archive");
            context.startActivity(intent);
        }
    }

    /**
     * Install a package from the provided input stream data.
     *
     * @param packageInputStream input stream containing the package data
     * @param expectedPackage the name of the expected package to be installed. This will be checked
     *                        against the package name in the manifest. The installation will fail if
     *                        this does not match. Pass in {@code null} if it is not known in
     *                        advance.
     * @return true once the install session has been committed.
     * @throws IOException if there is an error installing the package.
     */
    public static boolean installPackage(Context context, InputStream packageInputStream,
                                         String expectedPackage) throws IOException {
        // Creates a full-install session, copies the stream into it in 64 KB chunks and commits
        // it. The true result only means the commit was requested; the install outcome arrives
        // later as a broadcast.
        PackageInstaller packageInstaller = context.getPackageManager()
                .getPackageInstaller();

        PackageInstaller.SessionParams params = new PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL);
        params.setAppPackageName(expectedPackage);
        int sessionId = packageInstaller.createSession(params);
        PackageInstaller.Session session = packageInstaller.openSession(sessionId);
        // Offset 0 and length -1 open the session entry with no declared size, so the loop below
        // can write any number of bytes.
        OutputStream packageInSession = session.openWrite("TestDPC", 0, -1);
        byte[] buffer = new byte[65536];
        int c;
        while ((c = packageInputStream.read(buffer)) != -1) {
            packageInSession.write(buffer, 0, c);
        }
        // fsync makes the written bytes durable before the streams close and the session is
        // committed.
        session.fsync(packageInSession);
        packageInputStream.close();
        packageInSession.close();

        Intent intent = new Intent(context.getPackageName() + ".INSTALL_COMPLETE");
        // The session id serves as the request code, so each session gets its own PendingIntent
        // for the "<package>.INSTALL_COMPLETE" action. FLAG_IMMUTABLE keeps the system from
        // changing that intent.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, sessionId, intent,
                PendingIntent.FLAG_IMMUTABLE);
        session.commit(pendingIntent.getIntentSender());
        return true;
    }

    /**
     * Copies in 4 KB chunks until read stops returning data, then flushes. Only the input stream
     * is closed here; the caller owns and closes outputStream.
     */
    public static void writeFileToOutputStream(File file, OutputStream outputStream) throws IOException {
        try (FileInputStream fis = new FileInputStream(file)) {
            byte[] buffer = new byte[4096];
            int length;
            while ((length = fis.read(buffer)) > 0) {
                outputStream.write(buffer, 0, length);
            }
            outputStream.flush();
        }
    }

    /**
     * Inserts a MediaStore image row named after the file under Pictures/OSE_Fotos and copies the
     * file's bytes into it. RELATIVE_PATH is a MediaStore column only from API 29. If insert
     * returns null nothing is written, and an IOException is only logged.
     */
    public static void saveImageToGallery(Context context, File internalFile) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, internalFile.getName());
        values.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/" + PATH_OSE_FOTOS);

        Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        if (uri != null) {
            try (OutputStream os = context.getContentResolver().openOutputStream(uri)) {
                writeFileToOutputStream(internalFile, os);
            } catch (IOException e) {
                LOG.error("Falha ao salvar na galeria", e);
            }
        }
    }
}
