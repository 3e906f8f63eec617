package br.net.ralredex.api.util;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class Decompress {
    private static final String TAG = "Decompress";
    private static final int BUFFER_SIZE = 10 * 1024;

    /**
     * Descompacta o Arquivo ZIP para o diretório dest
     *
     * @param context
     * @param zipFile  Arquivo
     * @param location Caminho de dest
     */
    public static void unzipFromAssets(Context context, String zipFile, String location) {
        try {
            if (location == null || location.length() == 0)
                location = context.getFilesDir().getAbsolutePath();
            unzip(context.getAssets().open(zipFile), location);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void unzipFrom(Context context, String zipFile, String location) throws IOException {
        if (location == null || location.length() == 0)
            location = context.getFilesDir().getAbsolutePath();

        FileInputStream in = new FileInputStream(zipFile);
        unzip(in, location);
    }

    public static void unzip(String zipFile, String location) throws IOException {
        unzip(new FileInputStream(zipFile), location);
    }

    public static void unzip(InputStream in, String location) throws IOException {
        // The destination is created first so top-level file entries have a folder to go into.
        dirChecker(location, "");
        byte[] buffer = new byte[BUFFER_SIZE];
        ZipInputStream zipInputStream = new ZipInputStream(in);
        ZipEntry entry;
        while ((entry = zipInputStream.getNextEntry()) != null) {
            Log.v(TAG, "Unzipping " + entry.getName());
            // Skip entries that would be written outside the destination directory
            File target = new File(String.format("%s/%s", location, entry.getName()));
            // Skips entries whose canonical path escapes the destination, such as names holding
            // "../". The appended separator stops a sibling like "dest2" from passing as "dest".
            if (!target.getCanonicalPath().startsWith(new File(location).getCanonicalPath() + File.separator)) {
                Log.w(TAG, "Skipping entry outside destination " + entry.getName());
                continue;
            }
            if (entry.isDirectory()) {
                dirChecker(location, entry.getName());
            } else {
                String path = String.format("%s/%s", location, entry.getName());
                File file = new File(path);
                // An archive need not hold entries for its folders, so the file's folder is made here.
                file.getParentFile().mkdirs();
                FileOutputStream out = new FileOutputStream(file.getPath());
                int count;
                // Reads stop at the end of the current entry, not of the whole archive.
                while ((count = zipInputStream.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                }
                zipInputStream.closeEntry();
                out.close();
            }
        }
        // Closing the zip stream also closes the stream it reads from.
        zipInputStream.close();
    }

    /**
     * Cria o diretorio dest/name, com os diretorios pai,
     * caso ainda nao exista
     *
     * @param dest Caminho de dest
     * @param name Subdiretorio
     */
    private static void dirChecker(String dest, String name) {
        File f = new File(String.format("%s/%s", dest, name));
        if (!f.isDirectory()) {
            if (!f.mkdirs()) {
                Log.w(TAG, "Failed to create folder " + f.getName());
            }
        }
    }
}
