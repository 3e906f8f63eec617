package br.net.ralredex.api.socket;

import android.os.Handler;
import android.util.Log;

import br.net.ralredex.api.slf4j.Logs;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Arrays;

import org.slf4j.Logger;

/**
 * This class does all the work for setting up and managing a TCP socket
 * connection. It has a thread for performing data transmissions when connected.
 */
public class CommunicatorSocket {
    // Debugging
    public static final String TAG = "CommunicatorSocket";

    // Message types sent to the Handler
    public static final int MESSAGE_STATE_CHANGE = 0;
    public static final int MESSAGE_READ = 1;
    public static final int MESSAGE_WRITE = 2;
    public static final int MESSAGE_DEVICE_NAME = 3;
    public static final int MESSAGE_TOAST = 4;
    public static final int MESSAGE_TRANSMITTED_BUFFER = 5;
    public static final int MESSAGE_RECEIVER_BUFFER = 6;

    public static final int MESSAGE_ERROR = 7;

    // Key names used with the Handler
    public static final String DEVICE_NAME = "device_name";
    public static final String TOAST = "toast";

    // Logger
    private static final Logger LOG = Logs.of(CommunicatorSocket.class);
    private Handler mHandler;

    // Member fields
    private Socket socket = null;
    private int mState;

    // Constants that indicate the current connection state
    public static final int STATE_NONE = 0;       // we're doing nothing
    public static final int STATE_LISTEN = 1;     // now listening for incoming connections
    public static final int STATE_CONNECTING = 2; // now initiating an outgoing connection
    public static final int STATE_CONNECTED = 3;  // now connected to a remote device
    public static final int STATE_DISCONNECTED = 4;  // now disconnected from the remote device
    public static final int STATE_DISCONNECT_REQUESTED = 5;  // disconnection requested
    public static final int STATE_OPERATIONAL = 6;

    /**
     * Both arrays are indexed by the STATE_ and MESSAGE_ constants. A new constant needs a
     * matching entry here, or the name lookups in handlers run past the end.
     */
    public static final String[] STATES = {"NONE", "LISTEN", "CONNECTING", "CONNECTED", "DISCONNECTED","DISCONNECT_REQUESTED","OPERATIONAL"};
    public static final String[] MESSAGES = {"STATE_CHANGE", "READ", "WRITE", "DEVICE_NAME", "TOAST", "TRANSMITTED_BUFFER", "RECEIVER_BUFFER","ERROR"};
    private static boolean connected = false;
    private ConnectedThread connectedThread = null;

    /**
     * Constructor. Prepares a new CommunicatorSocket session.
     */
    public CommunicatorSocket(Handler handler) {
        mState = STATE_NONE;
        setCommunicationHandler(handler);
    }

    public void setCommunicationHandler(Handler handler) {
        mHandler = handler;
    }

    public Socket getSocket() {
        return socket;
    }

    public synchronized void start() {
        // Cancel any thread currently running a connection
        if (connectedThread != null) {
            connectedThread.cancel();
            connectedThread = null;
        }
        setState(STATE_LISTEN);
    }


    /**
     * Opens the socket on the calling thread and blocks until the connection is made, holding this
     * object's lock meanwhile. On success the state moves to CONNECTED and the reader thread
     * starts. Failures are only logged, so the state stays where start() left it.
     */
    public synchronized void connect(String address, int port) {
        try {
            this.socket = new Socket(address, port);
            // write() drops data in any other state, so this must be set before the reader thread
            // can ask for a write.
            setState(STATE_CONNECTED);
            this.connectedThread = new ConnectedThread(this.socket);
            this.connectedThread.start();
        } catch (UnknownHostException e) {
            if (LOG.isWarnEnabled()) {
                LOG.warn(e.toString());
            }
        } catch (IOException e) {
            if (LOG.isWarnEnabled()) {
                LOG.warn(e.toString());
            }
        } finally {
            if (LOG.isWarnEnabled()) {
                LOG.warn("Socket Type: create() failed");
            }
        }
    }

    /**
     * Return the current connection state.
     */
    public synchronized int getState() {
        return mState;
    }

    /**
     * The only place mState changes. Every change is also posted to the handler as
     * MESSAGE_STATE_CHANGE, with the new state in arg1 and -1 in arg2.
     */
    private synchronized void setState(int state) {
        mState = state;
        mHandler.obtainMessage(MESSAGE_STATE_CHANGE, state, -1).sendToTarget();
    }


    /**
     * Write to the ConnectedThread in an unsynchronized manner
     * @param out The bytes to write
     * @see ConnectedThread#write(byte[])
     */
    public void write(byte[] out) {
        // Create temporary object
        ConnectedThread r;
        // Synchronize a copy of the ConnectedThread
        synchronized (this) {
            // Writes are silently dropped unless the stored state is exactly CONNECTED.
            if (mState != STATE_CONNECTED) return;
            r = connectedThread;
        }
        // Perform the write unsynchronized
        if (r != null) {
            r.write(out);
        }
    }

    /**
     * This thread runs during a connection with a remote device.
     * It handles all incoming and outgoing transmissions.
     */
    private class ConnectedThread extends Thread {
        private final Socket mmSocket;
        private final InputStream mmInStream;
        private final OutputStream mmOutStream;
        private boolean isBreak = false;

        public ConnectedThread(Socket socket) {
            setName("ConnectedThread");
            this.mmSocket = socket;
            InputStream tmpIn = null;
            OutputStream tmpOut = null;

            // Get the socket input and output streams
            try {
                tmpIn = socket.getInputStream();
                tmpOut = socket.getOutputStream();
            } catch (Exception e) {
                if (LOG.isWarnEnabled()) {
                    LOG.warn("temp sockets not created");
                }
            }

            mmInStream = tmpIn;
            mmOutStream = tmpOut;
            // Posts OPERATIONAL without storing it in mState, so getState() stays CONNECTED and
            // write() keeps working. A handler reacting here may run before connect() has stored
            // the thread, in which case its write is skipped.
            mHandler.obtainMessage(MESSAGE_STATE_CHANGE, STATE_OPERATIONAL, -1).sendToTarget();
        }
        @Override
        public void run() {
            // One buffer is reused for every read; each message carries a copy of the bytes read,
            // with their count in arg1.
            byte[] buffer = new byte[1024];
            int bytes;
            isBreak = false;
            // Keep listening to the InputStream while connected
            if (LOG.isInfoEnabled()) {
                LOG.info("DEVICE AGUARDANDO LEITURA!!!");
            }
            while (isBreak == false) {
                try {
                    bytes = mmInStream.read(buffer);
                    // End of stream: the remote side closed the connection
                    if (bytes < 0)
                        break;
                    // Send the obtained bytes to the Handler
                    mHandler.obtainMessage(MESSAGE_RECEIVER_BUFFER, bytes, -1, Arrays.copyOf(buffer, bytes)).sendToTarget();
                } catch (Exception e) {
                    if (LOG.isWarnEnabled()) {
                        LOG.warn(String.format("Disconnected: %s", e.toString()));
                    }
                    // A failed read (a cancel(), a reset connection) ends the loop.
                    break;
                }
            }
            // Unless cancel() ended it, the connection is closed here and reported as disconnected.
            if (!isBreak) {
                cancel();
                setState(STATE_DISCONNECTED);
            }
        }

        public void write(byte[] buffer) {
            try {
                mmOutStream.write(buffer);
                mmOutStream.flush();
                // Share the sent message back to the Handler
                mHandler.obtainMessage(MESSAGE_TRANSMITTED_BUFFER, -1, -1, buffer).sendToTarget();
            } catch (Exception e) {
                if (LOG.isWarnEnabled()) {
                    LOG.warn(String.format("Exception during write. Error:%s", e.toString()));
                }
            }
        }

        /**
         * isBreak is set before closing the socket. Closing unblocks the pending read with an
         * exception, and run() leaves the loop without reporting a disconnect.
         */
        public void cancel() {
            Log.w(TAG, "ConnectedThread-cancel()");
            isBreak = true;
            try {
                if (mmSocket != null) {
                    mmSocket.close();
                }
            } catch (Exception e) {
                Log.e(TAG, e.getMessage());
            }
        }
    }

}
