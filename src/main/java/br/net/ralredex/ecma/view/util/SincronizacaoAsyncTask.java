/*
 * Waits in the background for a shared sync job to finish and reports its progress on the UI.
 * start builds a main-thread Handler and posts START to it, which executes the task and shows a
 * cancelable progress dialog. onPreExecute fetches and initialises the AsyncCommunication.
 * doInBackground then polls its isFinish once per second and posts REFRESH, SUCCESS or FAILURE
 * back to the handler. The handler closes the dialog, passes each code to the optional listener,
 * and on FAILURE shows an error alert. create must run before any message is posted, because
 * updateHandler stays null until then; start keeps that order.
 */
package br.net.ralredex.ecma.view.util;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import br.net.ralredex.api.comm.AsyncCommunication;
import br.net.ralredex.api.services.OSEController;
import br.net.ralredex.api.slf4j.Logs;
import br.net.ralredex.ecma.view.R;
import br.net.ralredex.ecma.view.interfaces.IAsyncListener;

import org.slf4j.Logger;

public class SincronizacaoAsyncTask extends AsyncTask<Boolean, Integer, Boolean> {

    private static final Logger LOG = Logs.of(SincronizacaoAsyncTask.class);

    /**
     * Message codes posted to updateHandler and passed unchanged to listener.updateProgress as its
     * first argument.
     */
    public final static int UPDATETASK_START = 1;
    public final static int UPDATETASK_SUCCESS = 2;
    public final static int UPDATETASK_FAILURE = 3;
    public final static int UPDATETASK_REFRESH = 4;

    private ProgressDialog dialog;
    private AsyncCommunication asyncCommunication;
    /**
     * Loop flag for doInBackground, set to true once the communication finishes, the task is
     * cancelled or an error occurs.
     */
    private boolean cancel;
    private Context context;
    private IAsyncListener listener;
    private Handler updateHandler;

    public SincronizacaoAsyncTask(Context context) {
        super();
        this.cancel = false;
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    /**
     * Call this on a thread with a Looper, normally the UI thread, because execute and the dialogs
     * run on that thread when START is handled.
     */
    public void start() {
        create();
        Message.obtain(updateHandler, UPDATETASK_START).sendToTarget();
    }

    public void create() {
        // The no-argument Handler binds to the Looper of the thread calling create, so every case
        // below runs on that thread, whichever thread posted the message.
        updateHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case UPDATETASK_START:
                        // execute is called before the dialog is built, so onPreExecute has
                        // already run on this thread by the time the dialog appears.
                        SincronizacaoAsyncTask.this
                                .execute(new Boolean[]{true});
                        try {
                            dialog = new ProgressDialog(getContext());
                            dialog.setIcon(R.drawable.info);
                            dialog.setTitle(R.string.alert_sincronizar_title);
                            dialog.setMessage(getContext()
                                    .getResources().getText(
                                            R.string.alert_info_loding));

                            dialog.setIndeterminate(true);
                            dialog.setCancelable(true);
                            // Cancelling the dialog calls cancel(true), which interrupts the
                            // worker thread; its sleep then throws InterruptedException and the
                            // polling loop ends.
                            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    boolean isCancel = cancel(true);
                                    if (LOG.isInfoEnabled()) {
                                        LOG.info(String.format("SincronizacaoTask: isCancel:%s", isCancel));
                                    }
                                }
                            });

                            dialog.show();
                        } catch (Exception e) {
                            LOG.error("SincronizacaoTask", e);
                        }
                        if (listener != null) {
                            listener.updateProgress(msg.what, null);
                        }
                        break;
                    case UPDATETASK_SUCCESS:
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        if (listener != null) {
                            listener.updateProgress(msg.what, null);
                        }
                        break;
                    case UPDATETASK_FAILURE:
                        if (dialog != null) {
                            dialog.cancel();
                        }
                        if (listener != null) {
                            // For FAILURE, msg.obj holds the exception text posted by
                            // doInBackground; the other codes are posted without an object.
                            listener.updateProgress(msg.what, msg.obj.toString());
                        }

                        new AlertDialog.Builder(getContext())
                                .setTitle("Erro")
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .setMessage(
                                        "Erro na atualização do aplicativo! "
                                                + "Erro:" + msg.obj.toString())
                                .setCancelable(false)
                                .setPositiveButton("Ok",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog,
                                                                int id) {
                                                dialog.cancel();
                                            }
                                        }).create().show();
                        break;
                    case UPDATETASK_REFRESH:
                        if (listener != null) {
                            listener.updateProgress(msg.what, null);
                        }
                        break;
                }

            }
        };
    }

    @Override
    protected void onPreExecute() {
        // Obtained and initialised on the thread that called execute, before doInBackground starts
        // polling it.
        this.asyncCommunication = OSEController.getController().getAsyncCommunication();
        this.asyncCommunication.init();
    }

    @Override
    protected Boolean doInBackground(Boolean... params) {
        if (LOG.isInfoEnabled()) {
            LOG.info("doInBackground-START");
        }

        // Each pass checks for finish, otherwise checks for cancellation, then posts REFRESH and
        // sleeps a second; a sync that reports finished on the fourth check posts four REFRESH
        // messages and one SUCCESS here.
        do {
            try {
                cancel = asyncCommunication.isFinish();

                if (cancel) {
                    Message.obtain(updateHandler, UPDATETASK_SUCCESS).sendToTarget();
                } else {
                    // Cancellation is checked only while the job is unfinished, so a finished job
                    // is reported as SUCCESS even if cancel was requested.
                    cancel = isCancelled();
                }

                if (cancel) {
                    if (LOG.isInfoEnabled()) {
                        LOG.info("doInBackground-isCancelled");
                    }
                }

                // Posted on the last pass too, so the listener receives a REFRESH after the
                // SUCCESS of the same pass.
                Message.obtain(updateHandler, UPDATETASK_REFRESH).sendToTarget();
                Thread.sleep(Time.OSE_SECOND);
            } catch (InterruptedException e) {
                Message.obtain(updateHandler, UPDATETASK_REFRESH).sendToTarget();
                cancel = true;
                break;
            } catch (Exception e) {
                if (LOG.isErrorEnabled()) {
                    LOG.error(e.getMessage(), e);
                }
                cancel = true;
                Message.obtain(updateHandler, UPDATETASK_FAILURE, e.toString()).sendToTarget();
                // A failed sync cancels the task, so onPostExecute does not follow FAILURE with SUCCESS.
                cancel(false);
                break;
            }
        } while (!cancel);

        return !cancel;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        if (LOG.isInfoEnabled()) {
            LOG.info("onPostExecute-START");
        }
        // The framework calls this on the UI thread only for a task that was not cancelled, and it
        // posts SUCCESS whatever the result.
        Message.obtain(updateHandler, UPDATETASK_SUCCESS).sendToTarget();
    }

    /**
     * May be left unset, since every handler case checks the listener for null before calling it.
     */
    public void setAsyncListener(IAsyncListener listener) {
        this.listener = listener;
    }


}
