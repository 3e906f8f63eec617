/*
 * Makes sure a file named from a URL exists in the app's temp directory, downloading it by HTTP
 * GET when it is missing. If the file is already there, fileExists returns at once. Otherwise it
 * starts a worker thread that writes the bytes and waits a bounded time for it. It then rethrows
 * the worker's exception, or reports a timeout when the file is still missing.
 */
package br.net.ralredex.ecma.view.util;

import android.content.Context;

import br.net.ralredex.api.comm.HttpHelper;
import br.net.ralredex.api.io.IOHelper;
import br.net.ralredex.api.slf4j.Logs;
import br.net.ralredex.api.util.DirectoryManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.slf4j.Logger;

/**
 * Garante que o arquivo de uma URL esteja na pasta temporária, baixando-o quando falta. O
 * download roda numa thread de trabalho e o chamador espera o resultado (até 60 s).
 */
public class UploadFileHandler {

    private static final Logger LOG = Logs.of(UploadFileHandler.class);

    private static final long TEMPO_ESPERA = Time.OSE_MINUTE;

    public static UploadFileHandler create() {
        return new UploadFileHandler();
    }

    /**
     * Lança exceção quando o arquivo não existe e não pôde ser baixado.
     */
    public void fileExists(Context context, final String caminho) throws Exception {
        final File file = new File(DirectoryManager.combine(DirectoryManager.getTempDirectoryPath(context),
                DirectoryManager.getFileNameByURI(caminho)));
        if (file.exists()) {
            return;
        }
        // A one-slot array lets the worker thread hand its exception back; it is read only after
        // join.
        final Exception[] erro = new Exception[1];
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                FileOutputStream out = null;
                try {
                    byte[] buffer = HttpHelper.communicateViaGet(caminho);
                    if (buffer == null) {
                        throw new IOException("Arquivo não encontrado: " + caminho);
                    }
                    out = new FileOutputStream(file);
                    out.write(buffer);
                } catch (Exception e) {
                    erro[0] = e;
                } finally {
                    IOHelper.closeStream(out);
                }
            }
        }, "UploadFileHandler");
        thread.start();
        // Waits at most TEMPO_ESPERA milliseconds; join returns sooner when the thread ends.
        thread.join(TEMPO_ESPERA);
        if (erro[0] != null) {
            LOG.error("fileExists " + caminho, erro[0]);
            // Removes anything a failed write may have left, so a partial file is not taken as
            // present and the next call downloads again.
            file.delete();
            throw erro[0];
        }
        // Reaching here with no error but no file means the wait ran out before the worker
        // finished.
        if (!file.exists()) {
            throw new IOException("Tempo esgotado: " + caminho);
        }
    }
}
