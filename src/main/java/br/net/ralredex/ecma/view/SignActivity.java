/*
 * Captures a handwritten signature, or displays an existing photo, and reports the outcome to the
 * calling activity. The Intent supplies a correlation name and an orientation; if a temp-directory
 * JPEG named after the correlation exists, it is shown zoomable and no drawing surface is created.
 * Otherwise a PaintView is added, the confirm button saves it through file and fault listeners,
 * and the clear button swaps in a fresh PaintView. Every outcome goes through response, which
 * finishes the activity with RESULT_OK and puts success in an extra.
 */
package br.net.ralredex.ecma.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import br.net.ralredex.api.slf4j.Logs;
import br.net.ralredex.api.util.BitmapManager;
import br.net.ralredex.api.util.DirectoryManager;
import br.net.ralredex.api.util.StringHelper;
import br.net.ralredex.ecma.view.dashboard.view.BaseActivity;
import br.net.ralredex.ecma.view.graphics.PaintView;
import br.net.ralredex.ecma.view.interfaces.IFaultListener;
import br.net.ralredex.ecma.view.interfaces.IFileListener;
import br.net.ralredex.ecma.view.widget.TouchImageView;
import br.net.ralredex.ecma.view.widget.builder.SignBuilder;

import java.io.File;

import org.slf4j.Logger;

public class SignActivity extends BaseActivity {

	private static final Logger LOG = Logs.of(SignActivity.class);
	/**
	 * Request code for callers starting this screen for a result.
	 */
	public static final int REQUEST_CODE = 10;
	public static final String EXTRA_CORRELATION = "EXTRA_CORRELATION";
	public static final String EXTRA_ORIENTATION = "EXTRA_ORIENTATION";
	public static final String EXTRA_SUCCESS = "EXTRA_SUCCESS";
	public static final String EXTRA_ERROR = "EXTRA_ERROR";
	public static final String EXTRA_KEY_ARG_CURRENT_THEME = "KEY_ARG_CURRENT_THEME";
	private String correlation = null;
	private int orientation;
	private PaintView paintView;
	private LinearLayout containerControls;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActivityHelper().setTheme(savedInstanceState);
		setContentView( R.layout.base_script_sign );
		addActionBarTitle( getString(R.string.assinatura) );
		containerControls = (LinearLayout) findViewById(R.id.containerControls);
		final Intent in = getIntent();
		correlation = in.getStringExtra(EXTRA_CORRELATION);
		// Defaults to landscape when the caller passes no orientation.
		orientation = in.getIntExtra(EXTRA_ORIENTATION, SignBuilder.ORIENTATION_LANDSCAPE );

		final IFileListener fileListener = new IFileListener() {
			@Override
			public void handle(String name, String filePath) {
				// On a successful save, the saved file's name is returned as EXTRA_CORRELATION.
				SignActivity.this.response(true, name, "");
			}
		};

		final IFaultListener faultListener = new IFaultListener() {
			@Override
			public void handle(String error) {
				SignActivity.this.response(false, "", error);
			}
		};

		addActionButton(R.drawable.ic_check_circle_black_24dp, new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// In image mode no PaintView exists, so confirming returns failure with empty
				// correlation and error.
				if( getPaintView() != null ) {
					getPaintView().saveImage(fileListener, faultListener);
				} else {
					SignActivity.this.response(false, "","");
				}
			}
		});

		addActionButton(R.drawable.ic_highlight_off_black_24dp, new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Clearing discards the current drawing by replacing the whole view with a new
				// blank PaintView.
				containerControls.removeAllViews();
				final PaintView paintView = new PaintView(SignActivity.this);
				paintView.setStrokeWidth(10f);
				SignActivity.this.setPaintView(paintView);
				containerControls.addView(paintView);
			}
		});

		// An existing image named by the correlation is shown instead of a drawing surface.
		if( isImage(correlation) ) {
			TouchImageView touchImageView = new TouchImageView(this);
			Bitmap bitmap = getUrlFoto(this, correlation);
			touchImageView.setImageBitmap(bitmap);
			// Fills the container with weight 1 so the image takes the available space.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1f);
			touchImageView.setLayoutParams(params);
			containerControls.addView(touchImageView);
		} else {
			final PaintView paintView = new PaintView(this);
			paintView.setStrokeWidth(10f);
			SignActivity.this.setPaintView(paintView);
			containerControls.addView(paintView);
		}
	}


	/**
	 * Always finishes with RESULT_OK; callers must check EXTRA_SUCCESS to tell success from
	 * failure.
	 */
	public final void response(boolean success, String correlation, String error) {
		Intent it = new Intent();
		it.putExtra(EXTRA_SUCCESS, success);
		it.putExtra(EXTRA_CORRELATION, correlation);
		it.putExtra(EXTRA_ERROR, error);
		this.setResult(RESULT_OK, it);
		this.finish();
	}

	public void setPaintView( PaintView paintView ) {
		this.paintView = paintView;
	}

	public PaintView getPaintView() {
		return this.paintView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Orientation is applied on every resume, so it is restored after the activity returns to
		// the foreground.
		if( orientation == SignBuilder.ORIENTATION_LANDSCAPE ) {
			this.setLandscape();
		} else {
			this.setPortrait();
		}
	}

	/**
	 * Loads a display-sized thumbnail of <temp dir>/<correlation>.jpg, the same path that isImage
	 * checks.
	 */
	public Bitmap getUrlFoto(Activity activity, String correlation) {
		return BitmapManager.makeThumbBitmapDefaultDisplay(activity, String.format("%s/%s.jpg", DirectoryManager.getTempDirectoryPath(activity), correlation));
	}


	/**
	 * Returns false for a null or empty correlation, or when the JPEG is not present in the temp
	 * directory.
	 */
	public boolean isImage( String correlation ) {
		if( !StringHelper.isNullOrEmpty(correlation) ) {
			String imagePath = String.format("%s/%s.jpg", DirectoryManager.getTempDirectoryPath(this), correlation);
			File fileImage = new File(imagePath);
			return fileImage.exists();
		}
		return false;
	}
}
