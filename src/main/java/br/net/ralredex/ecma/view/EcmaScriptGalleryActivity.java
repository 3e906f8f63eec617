/*
 * A gallery screen built on EcmaScriptActivity. initializeContainers finds the gallery container
 * and the Gallery view and attaches a click handler. The handler records the tapped item as a
 * Bitmap and forwards it to the listener set with setOnItemClickListener. The getters call
 * initializeContainers when their field is still null.
 */
package br.net.ralredex.ecma.view;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Gallery;

import br.net.ralredex.api.slf4j.Logs;
import br.net.ralredex.ecma.view.interfaces.IGalleryOnItemClickListener;

import org.slf4j.Logger;

public class EcmaScriptGalleryActivity extends EcmaScriptActivity {

	private static final Logger LOG = Logs.of(EcmaScriptGalleryActivity.class);

	private ViewGroup containerGallery;
	private Gallery gallery;
	private IGalleryOnItemClickListener listener;
	/**
	 * Null until the first tap; after that it holds the most recently tapped item.
	 */
	private Bitmap currentImage = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
	}

	@Override
	public void initializeContainers() {
		super.initializeContainers();
		this.containerGallery = (ViewGroup) findViewById(R.id.containerGallery);
		this.gallery = (Gallery) findViewById(R.id.gallery);

		// Needs the gallery view in the layout. Each call to initializeContainers installs a new
		// click handler, replacing the previous one.
		this.gallery.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// Every adapter item has to be a Bitmap for this cast. It is stored before the
				// listener runs, so getCurrentImage already returns the tapped image inside the
				// listener.
				currentImage = (Bitmap) ((Gallery)parent).getAdapter().getItem(position);

				if (listener != null) {

					listener.handle(parent, view, position, id, currentImage);
				}
			}
		});
	}

	/**
	 * The listener is read when a tap happens, so it can be set before or after the containers are
	 * initialized.
	 */
	public void setOnItemClickListener(IGalleryOnItemClickListener listener) {
		this.listener = listener;
	}

	public ViewGroup getContainerGallery() {
		if (containerGallery == null) {

			initializeContainers();
		}
		return containerGallery;
	}

	public Gallery getGallery() {
		if (gallery == null) {

			initializeContainers();
		}
		return gallery;
	}

	public void setAdapter(BaseAdapter adapter) {

		getGallery().setAdapter(adapter);
		// The 15-pixel gap between items is applied again with each new adapter.
		getGallery().setSpacing(15);
	}
	
	public Bitmap getCurrentImage(){
		return currentImage;
	}
}
