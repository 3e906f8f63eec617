/*
 * Connects to a fixed server address and port through a CommunicatorSocket, as a Runnable whose
 * run() performs the blocking connect on whatever thread executes it. Its own Handler receives the
 * socket's messages. When the socket reports STATE_OPERATIONAL, it sends the device IMEI back to
 * the server, and received bytes are logged as text.
 */
package br.net.ralredex.api.socket;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import br.net.ralredex.api.services.OSEController;
import br.net.ralredex.api.slf4j.Logs;

import org.slf4j.Logger;

public class SocketController implements Runnable {
    // Debugging
    public static final String TAG = "CommunicatorSocket";
    public static final int SERVER_PORT = 9999;
    private static final Logger LOG = Logs.of(SocketController.class);
    public static String SERVER_IP = "192.168.100.50";
    private static boolean connected = false;
    private CommunicatorSocket communicatorSocket = null;
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (LOG.isInfoEnabled()) {
                // MESSAGES is ordered to match the MESSAGE_ constants, so msg.what indexes its
                // name.
                LOG.info(String.format("MESSAGE: %s", CommunicatorSocket.MESSAGES[msg.what]));
            }
            switch (msg.what) {
                case CommunicatorSocket.MESSAGE_STATE_CHANGE:
                    if (LOG.isInfoEnabled()) {
                        LOG.info(String.format("MESSAGE: %s -> STATES: %s", CommunicatorSocket.MESSAGES[msg.what], CommunicatorSocket.STATES[msg.arg1]));
                    }
                    switch (msg.arg1) {
                        case CommunicatorSocket.STATE_OPERATIONAL:
                            // The IMEI bytes go through CommunicatorSocket.write, which sends only
                            // while the state is CONNECTED.
                            communicatorSocket.write(new String(OSEController.getController().oseApi.getIMEI()).getBytes());
                            break;
                    }
                    break;
                case CommunicatorSocket.MESSAGE_RECEIVER_BUFFER:
                    // arg1 holds the byte count, and the array is an exact copy of that length.
                    byte[] readBuf = (byte[]) msg.obj;
                    // construct a string from the valid bytes in the buffer
                    String readMessage = new String(readBuf, 0, msg.arg1);
                    Log.w(TAG, readMessage);
                    break;
            }
        }
    };

    @Override
    public void run() {
        connect();
    }

    public void connect() {
        connect(mHandler);
    }

    /**
     * Messages go to the given handler instead of mHandler, so the IMEI reply and the logging
     * happen only through connect().
     */
    public void connect(Handler h) {
        communicatorSocket = new CommunicatorSocket(h);
        communicatorSocket.start();
        // Each call builds a new CommunicatorSocket and replaces the stored one.
        communicatorSocket.connect(SERVER_IP, SERVER_PORT);
    }

    public CommunicatorSocket getCommunicatorSocket() {
        return communicatorSocket;
    }

}
