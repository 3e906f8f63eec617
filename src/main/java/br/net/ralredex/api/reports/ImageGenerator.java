/*
 * Renders a URL in an offscreen WebView and returns either a bitmap of the whole page or the ratio
 * of a requested width to the page's natural width. A capture starts once onPageFinished (message
 * 2) and the page's readiness call through the WebViewDataIntegration bridge (message 3) have both
 * arrived. A delayed layout pass (message 1) and a delayed draw (message 4) then follow on the
 * handler. The WebView, handler, readiness flags, retry counter and cached scale are static, so
 * all instances share them and a new execute replaces the previous capture.
 */
package br.net.ralredex.api.reports;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.http.SslError;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import br.net.ralredex.api.interfaces.IImageErrorListener;
import br.net.ralredex.api.interfaces.IImageListener;
import br.net.ralredex.api.interfaces.IScaleListener;
import br.net.ralredex.api.interfaces.IWebViewRenderCallback;
import br.net.ralredex.api.services.OSEController;
import br.net.ralredex.api.slf4j.Logs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.HashMap;

import org.slf4j.Logger;

public class ImageGenerator {
	
	private static final String TAG = "ImageGenerator";
	private static final org.slf4j.Logger LOG = Logs.of(ImageGenerator.class);
	/**
	 * Static so that a later execute can drop the messages the previous capture left queued;
	 * onPageFinished and the bridge callback reach the current capture through it.
	 */
	private static Handler webViewHandler;

    /**
     * Set by execute and calculeScale, and read by createWebView only when it has to build a new
     * WebView.
     */
    private Context context;
	
	/**
	 * Milliseconds from both readiness signals to the layout pass, and from layout to the first
	 * draw attempt; retries wait a multiple of it.
	 */
	public static int delay_generate_image = 2000;
    /**
     * Counts draw retries made while the measured height is still zero; each layout pass resets
     * it, and it is capped at three.
     */
    public static int count_generate_image = 0;
	/**
	 * These flags are set by messages 2 and 3, and execute clears both before loading; the layout
	 * pass is scheduled only once both are true.
	 */
	public static boolean isPageFinish = false;
	public static boolean isJavaScriptFinish = false;
	/**
	 * Shared by execute and calculeScale; createWebView reuses it while it is non-null, so it
	 * keeps the context of the call that created it until destroyWebView runs.
	 */
	private static WebView webView;
	/**
	 * Both fields hold the last ratio computed by calculeScale; a non-zero scale2 makes
	 * calculeScale answer at once without loading anything.
	 */
	public static double scale = 0;
	public static double scale2 = 0;

    /**
     * Same as the seven-argument execute with no error listener, so load and console errors are
     * only logged.
     */
    public void execute(Context context, final String urlDestino, final int width, final int height, HashMap<String, String> data,
                        final IImageListener listener){
		execute(context, urlDestino, width, height, data, listener, null);
	}

	/**
	 * Returns zero until calculeScale has completed once.
	 */
	public static double getScale() {
		return scale;
	}

    /**
     * Computes width divided by the page's measured natural width and passes it to listener: width
     * 1080 over a measured 540 gives 2.0. Once scale2 holds a value, the URL and width of later
     * calls are ignored. The computation waits for the page to call notificarRenderizacaoPronta;
     * onPageFinished here only logs, so a page that never makes that call never reports a scale.
     */
    public void calculeScale(Context context, final String urlDestino, final int width, final int height,
                               final IScaleListener listener) {

        this.context = context;

        if(scale2 != 0){
            listener.handle(scale2);
        }
        else {
            // The handler binds to the calling thread's looper, so calculeScale must run on a
            // looper thread. It moves the OnReady signal, which arrives on the JavaScript bridge
            // thread, onto that thread before the WebView is touched.
            final Handler scaleHandler = new Handler() {

                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    if (msg.what == 1) {
                        int hResult = height;
                        if (height == 0) {
                            //se nao informar altura a mesma sera calculada
                            hResult = webView.getMeasuredHeight() + 120;
                        }

                        int measuredWidth = webView.getMeasuredWidth();

                        //measure
                        final int widthSpec = View.MeasureSpec.makeMeasureSpec(0 /*any*/, View.MeasureSpec.UNSPECIFIED);
                        final int heightSpec = View.MeasureSpec.makeMeasureSpec(0 /*any*/, View.MeasureSpec.UNSPECIFIED);
                        // Unspecified specs let the page report its natural size, which the ratio
                        // below divides by.
                        webView.measure(widthSpec, heightSpec);

                        webView.layout(0, 0, width, hResult);
                        webView.setDrawingCacheEnabled(true);
                        webView.buildDrawingCache();

                        // A measured width of zero makes this double division yield Infinity.
                        double scale = (double) width / webView.getMeasuredWidth();

                        if (LOG.isDebugEnabled()) {
                            LOG.debug(String.format("SCALE: %s ", Double.toString(scale)));
                        }

                        // scale2 is the cache checked at the top of this method.
                        ImageGenerator.scale = scale;
                        ImageGenerator.scale2 = scale;

                        listener.handle(scale);
                    }
                }
            };

            // Null data makes every obter lookup from the page return an empty string.
            WebViewDataIntegration dataWeb = new WebViewDataIntegration(null, new IWebViewRenderCallback() {
                @Override
                public void OnReady() {
                    scaleHandler.sendEmptyMessage(1);
                }
            });

            webView = createWebView(dataWeb, width, height, null);

            webView.setWebViewClient(new WebViewClient() {

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);

                    if (LOG.isDebugEnabled()) {
                        LOG.debug("onPageStarted");
                    }
                }

                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);

                    if (LOG.isDebugEnabled()) {
                        LOG.debug(String.format("onPageFinished Url: %s, Scale: %s, ScaleX: %s, ScaleY: %s,", url, Float.toString(view.getScale()), Float.toString(view.getScaleX()), Float.toString(view.getScaleY())));
                    }

                }

                @Override
                public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                    super.onReceivedError(view, request, error);
                    if (LOG.isDebugEnabled()) {
                        LOG.debug(error.toString());
                    }
                }

                @Override
                public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                    super.onReceivedHttpError(view, request, errorResponse);
                    if (LOG.isDebugEnabled()) {
                        LOG.debug(errorResponse.toString());
                    }
                }

                @Override
                public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                    // The default handling cancels the load.
                    super.onReceivedSslError(view, handler, error);
                    if (LOG.isDebugEnabled()) {
                        LOG.debug(error.toString());
                    }
                }

            });
            webView.loadUrl(urlDestino);
        }
	}

	/**
	 * Loads urlDestino with data exposed to the page, then delivers the bitmap with its width and
	 * height to listener. A height of 0 asks for the measured page height plus 120. When
	 * listenerError is given, it receives console messages and errors from the deprecated
	 * onReceivedError overload. Like calculeScale, this must run on a looper thread, since the
	 * handler binds to the caller's looper.
	 */
	public void execute(Context context, final String urlDestino, final int width, final int height, HashMap<String, String> data,
						final IImageListener listener, final IImageErrorListener listenerError) {

		this.context = context;
		
		if (LOG.isDebugEnabled()) {
			LOG.debug(urlDestino);
		}

		// What an earlier capture still has pending is dropped: it would draw this page for the old listener.
		if (webViewHandler != null) {
			webViewHandler.removeCallbacksAndMessages(null);
		}
		webViewHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);

                int wResult;
                int hResult;

                wResult = width;
                hResult = height;

                switch (msg.what) {
                    case 1:

                        if (LOG.isDebugEnabled()) {
                            LOG.debug("IMAGE_GENERATOR_DRAW - Inicio");
                        }

                        //measure
                        final int widthSpec = View.MeasureSpec.makeMeasureSpec(0 /*any*/, View.MeasureSpec.UNSPECIFIED);
                        final int heightSpec = View.MeasureSpec.makeMeasureSpec(0 /*any*/, View.MeasureSpec.UNSPECIFIED);
                        // Unspecified specs give the full content height, which is used when no
                        // height was requested.
                        webView.measure(widthSpec, heightSpec);

                        // With height 0 and a measured height of 900, the layout becomes width by
                        // 1020.
                        if (height == 0) {
                            //se nao informar altura a mesma sera calculada
                            hResult = webView.getMeasuredHeight() + 120;
                        }

                        webView.layout(0, 0, width, hResult);
                        webView.setDrawingCacheEnabled(true);
                        webView.buildDrawingCache();

                        // Each layout pass restarts the retry count, and removing any queued 4
                        // keeps a single draw pending even when message 1 arrives twice.
                        count_generate_image = 0;
                        webViewHandler.removeMessages(4);
                        webViewHandler.sendEmptyMessageDelayed(4, delay_generate_image);
						break;
                    case 4:
                        // While the measured height is zero, up to three retries wait 2000, 4000
                        // and 6000 ms at the default delay; after that the draw goes ahead
                        // regardless.
                        if ((webView.getMeasuredHeight() == 0) && (count_generate_image < 3)) {
                            //ainda nao terminou as alteracoes no layout
                            //tenta gerar novamente
                            //se ocorre a 3 tentativa, a mesma sera medida
                            //e caso falhe a imagem ficara vazia
                            if (LOG.isDebugEnabled()) {
                                LOG.debug(String.format("Reload tentativas: %s",Integer.toString(count_generate_image)));
                            }
                            count_generate_image++;
                            webViewHandler.removeMessages(4);
                            webViewHandler.sendEmptyMessageDelayed(4, delay_generate_image * count_generate_image);
                        }
                        else {
                            //recalcula a altura para capturar a imagem completa

                            hResult = webView.getMeasuredHeight() + 120;

                            // createBitmap rejects a zero or negative width, so the requested
                            // width must be positive.
                            Bitmap toReturn = Bitmap.createBitmap(wResult, hResult, Bitmap.Config.ARGB_8888);
                            Canvas c = new Canvas(toReturn);
                            webView.draw(c);

                            listener.handle(webView, toReturn, wResult, hResult);

                            if (LOG.isDebugEnabled()) {
                                LOG.debug("webView.draw(c) - concluido");
                            }
                        }
                        break;
                    case 2:
                        // Once both flags are true, every further 2 or 3 schedules another layout
                        // pass.
                        isPageFinish = true;
                        if (isJavaScriptFinish && isPageFinish) {
                            webViewHandler.sendEmptyMessageDelayed(1, delay_generate_image);
                        }
                        break;
                    case 3:
                        isJavaScriptFinish = true;
                        if (isJavaScriptFinish && isPageFinish) {
                            webViewHandler.sendEmptyMessageDelayed(1, delay_generate_image);
                        }
                        break;
                }
			}
		};
		
		WebViewDataIntegration dataWeb = new WebViewDataIntegration(data, new IWebViewRenderCallback() {
			@Override
			public void OnReady() {

				if (LOG.isDebugEnabled()) {
					LOG.debug("IMAGE_GENERATOR_JAVASCRIPT - Inicio");
				}
				// Runs on the JavaScript bridge thread; message 3 hands the signal to the
				// handler's thread.
				webViewHandler.sendEmptyMessage(3);
			}
		});
		
		// Cleared before loading so that readiness left over from the previous page cannot start
		// this capture.
		isJavaScriptFinish = false;
		isPageFinish = false;
		 
		webViewHandler.removeMessages(3);
		webViewHandler.removeMessages(2);
		webViewHandler.removeMessages(4);

		webView = createWebView(dataWeb, width, height, listenerError);
		
		webView.setWebViewClient(new WebViewClient() {

		  @Override
		  public void onPageStarted(WebView view, String url, Bitmap favicon) {
		     super.onPageStarted(view, url, favicon);
		     
		     if (LOG.isDebugEnabled()) {
		    	 LOG.debug("onPageStarted");
		     }
		  }

		  @SuppressWarnings("deprecation")
		  @Override
		  public void onReceivedError(WebView view, int errorCode,
		     String description, String failingUrl) {
			  // Wraps the error as an ERROR-level ConsoleMessage, with the description as text,
			  // the failing URL as source and the error code as line number.
			  super.onReceivedError(view, errorCode, description, failingUrl);
			  
		     if (listenerError != null) {
		        listenerError.handle(new ConsoleMessage(description, failingUrl, errorCode, ConsoleMessage.MessageLevel.ERROR));
		     }
		     
			  if (LOG.isDebugEnabled()) {
				  LOG.debug("onReceivedError");
			  }
		  }

		  @Override
		  public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
              super.onReceivedError(view, request, error);
              if (LOG.isDebugEnabled()) {
            	  LOG.debug("onReceivedError");
              }
		  }

		  @Override
		  public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			  // The default handling cancels the load.
			  super.onReceivedSslError(view, handler, error);
			  if (LOG.isDebugEnabled()) {
				  LOG.debug("onReceivedSslError");
			  }
		  }
		  
		  @Override
		  public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
			  super.onReceivedHttpError(view, request, errorResponse);
			  if (LOG.isDebugEnabled()) {
				  LOG.debug("onReceivedHttpError");
			  }
		  }

		  public void onPageFinished(WebView view, String url) {
		     super.onPageFinished(view, url);
		     
		     if (LOG.isDebugEnabled()) {
		    	 LOG.debug(String.format("onPageFinished Url: %s, Scale: %s, ScaleX: %s, ScaleY: %s,", url, Float.toString(view.getScale()), Float.toString(view.getScaleX()), Float.toString(view.getScaleY())));
		     }
		     
		     // Page load alone does not start the capture; the layout pass still waits for the
		     // page's own call through the bridge.
		     if (webViewHandler != null) {
		    	 webViewHandler.sendEmptyMessage(2);
		     }
		  }

		});

		//Carrega a URL
		webView.loadUrl(urlDestino);

	}

    /**
     * Releases the shared WebView so the next createWebView builds a new one; when there is none,
     * the NullPointerException is caught and logged.
     */
    public static void destroyWebView() {

        try {
            webView.destroy();
            webView = null;
        }
        catch (Exception exp) {
            Log.e(TAG, exp.toString());
        }

    }

    /**
     * Configures and returns the shared WebView, creating it only when none exists, and installs
     * the bridge and a console forwarder; callers set their own WebViewClient afterwards.
     */
    private WebView createWebView(WebViewDataIntegration dataWeb, int width,
                                               int height, final IImageErrorListener listenerError) {
		// Android requires this before any WebView exists so that draw renders the whole document
		// rather than only the visible part.
		WebView.enableSlowWholeDocumentDraw();
		WebView.setWebContentsDebuggingEnabled(OSEController.getController().oseApi.getIsDebugBuild());

		if (webView == null)
			webView = new WebView(context);

        // Sets the reused view back to zero size before the next page loads.
        webView.layout(0, 0,0, 0);
        webView.measure(0, 0);

        // The page needs JavaScript to reach the bridge and report readiness.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setInitialScale(100);
        webView.setDrawingCacheEnabled(true);
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setSupportZoom(false);
        // Every load bypasses the cache, so repeated captures of one URL fetch it again.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setAllowContentAccess(true);
        webView.getSettings().setAllowFileAccessFromFileURLs(true);

		// Page scripts reach the bridge under this exact name; the object is injected into the
		// page that loadUrl loads next.
		webView.addJavascriptInterface(dataWeb, "WebViewDataIntegration");

		webView.setWebChromeClient(new WebChromeClient() {
		    @Override
		    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
		    	// ERROR-level console messages go to the error log and all others to info; each is
		    	// also passed to listenerError when one is set.
		    	if (consoleMessage.messageLevel() == ConsoleMessage.MessageLevel.ERROR) {
		    		LOG.error(consoleMessage.message());
		    	}
		    	else {
		    		LOG.info(consoleMessage.message());
		    	}
		    	if (listenerError != null) {
			    	listenerError.handle(consoleMessage);
		    	}
		      return super.onConsoleMessage(consoleMessage);
		    }
		});
		
		return webView;
	}

    /**
     * Writes bitmap as a quality-100 JPEG named bitmapName in the external storage root, whatever
     * the name's extension, and then registers it with MediaStore. Any Throwable is logged and
     * swallowed, so the caller gets no signal of failure.
     */
    public static void saveImage(Context context, String bitmapName, Bitmap bitmap) {

        try {
            //grava a captura em disco
            String root = Environment.getExternalStorageDirectory().toString();

            File file = new File(root, bitmapName);

            OutputStream outStream = new FileOutputStream(file);
            //Convertemos o bitmap em JPEG com qualidade 100% e gravamos em disco através do OutputStream
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outStream);

            outStream.flush();
            outStream.close();

            // insertImage adds the file to the media store, using its file name as both title and
            // description.
            MediaStore.Images.Media.insertImage(context.getContentResolver(), file.getAbsolutePath(), file.getName(), file.getName());

        } catch (Throwable e) {
            Log.e("saveImage", "Erro gerando PNG", e);
        }

    }

}
