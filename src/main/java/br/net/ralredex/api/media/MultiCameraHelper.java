/*
 * Watches the external image store while the still-image camera app runs, collecting each image
 * taken after the session started and handing it to a callback, then later imports the collected
 * images into app storage and deletes them from the gallery. iniciarCamera starts a background
 * HandlerThread, registers a ContentObserver bound to it and launches the camera. Each change
 * notification queries rows newer than lastScanReference, appends them to listOfPics and posts one
 * message per item back to the same Handler, which calls the new-picture IHandler. Errors go
 * through the failure IHandler and stop observing. pararCamera unregisters the observer.
 */
package br.net.ralredex.api.media;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.Media;
import android.util.Log;

import br.net.ralredex.api.interfaces.IHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

public class MultiCameraHelper
{
	public static final int	EXECUTAR_NOVA_FOTO_ENCONTRADA_HANDLER	= 0;
	public static final int	EXECUTAR_FALHA_HANDLER					= 1;
	public static String TAG = "MultiCameraHelper";

	/**
	 * Set only when iniciarCamera registers the observer; the query, the deletes and pararCamera
	 * all use it, so iniciarCamera must run first.
	 */
	ContentResolver contentResolver;
	/**
	 * Every item found during the session, in the order found; nothing here removes items, so
	 * imported ones stay with importada set.
	 */
	ArrayList<MultiCameraItem> listOfPics = new ArrayList<MultiCameraItem>();
	ContentObserver observer;
	Context parentContext;
	/**
	 * Bound to handlerThread's looper, so observer callbacks and both IHandler callbacks run on
	 * that background thread, not on the caller's thread.
	 */
	Handler handlerAttachedToParentContext;
	IHandler novaFotoEncontradaHandler;
	IHandler falhaHandler;
	HandlerThread handlerThread;
	/**
	 * Epoch-millisecond DATE_TAKEN cutoff: only images taken strictly after it are collected, and
	 * it advances to the newest one found.
	 */
	long lastScanReference;

	public void iniciarCamera( Context context)
	{
		this.parentContext = context;
		handlerThread = new HandlerThread( "content_observer");
		handlerThread.start();
		handlerAttachedToParentContext = new Handler( handlerThread.getLooper())
		{

			public void handleMessage( Message msg)
			{
				switch ( msg.what )
				{
					case EXECUTAR_FALHA_HANDLER:
					{
						if ( falhaHandler != null )
							falhaHandler.handle( msg);
						break;
					}
					case EXECUTAR_NOVA_FOTO_ENCONTRADA_HANDLER:
					{
						if ( novaFotoEncontradaHandler != null )
							novaFotoEncontradaHandler.handle( msg);
						break;
					}
				}
			}
		};

		// Starting the cutoff at the current time keeps images already in the gallery out of the
		// session.
		lastScanReference = System.currentTimeMillis();

		// A non-null observer marks a running session; pararCamera nulls it, which lets a later
		// call register again.
		if ( observer == null )
		{
			observer = new ContentObserver( handlerAttachedToParentContext)
			{
				public void onChange( boolean selfChange)
				{
					super.onChange( selfChange);
				}

				public boolean deliverSelfNotifications()
				{
					Log.d( TAG, "deliverSelfNotifications - antigo");
					return super.deliverSelfNotifications();
				}

				public void onChange( boolean selfChange, Uri uri)
				{
					super.onChange( selfChange, uri);
					Log.d( TAG, "onChange - novo " + uri.toString());
					try
					{
						// Only notifications for the external images collection or one of its item
						// URIs go on; the query then runs against the notifying URI itself.
						if ( uri.toString().contains( Media.EXTERNAL_CONTENT_URI.toString()))
						{
							
							// The new cutoff is gathered here and applied only after the whole
							// batch is dispatched, so a failure mid-batch leaves the old cutoff in
							// place.
							long novaReferenceTemp = lastScanReference;
							

							String filtroTempo = Long.toString( lastScanReference);
							String[] parametrosFiltroTempo = new String[] { filtroTempo};
							
							String projection[] = new String[] { 
									Media.BUCKET_DISPLAY_NAME
									, Media.BUCKET_ID
									, Media.DATE_TAKEN
									, Media.DESCRIPTION
									, Media.ORIENTATION
									, Media._ID
									, Media.DATA
									, Media.DATE_ADDED
									};
							// The query keeps rows at the cutoff, newest first, while the loop
							// wants strictly newer ones: with cutoff 1000 and rows dated 1500,
							// 1200, 1000, the first two are kept, the row at 1000 ends the loop,
							// and the cutoff becomes 1500.
							String selection = Media.DATE_TAKEN + ">=?";
							String[] selectionArgs = parametrosFiltroTempo;
							String sortOrder = Media.DATE_TAKEN + " DESC";

							Cursor cursor = contentResolver.query( uri
									, projection
									, selection
									, selectionArgs
									, sortOrder);
							ArrayList<MultiCameraItem> novosItens = new ArrayList<MultiCameraItem>();
							boolean importarNova = true;
							// ordem decrescente de data: para no primeiro item que nao e mais novo que a referencia
							while ( cursor.moveToNext() && importarNova )
							{
								MultiCameraItem novoItem = new MultiCameraItem();
								novoItem.uri = uri;
								novoItem.id = cursor.getString( cursor.getColumnIndex( Media._ID));
								novoItem.bucketDisplayName = cursor.getString( cursor.getColumnIndex( Media.BUCKET_DISPLAY_NAME));
								novoItem.bucketId = cursor.getString( cursor.getColumnIndex( Media.BUCKET_ID));
								novoItem.dateTaken = cursor.getLong( cursor.getColumnIndex( Media.DATE_TAKEN));
								novoItem.description = cursor.getString( cursor.getColumnIndex( Media.DESCRIPTION));
								novoItem.orientation = cursor.getString( cursor.getColumnIndex( Media.ORIENTATION));
								novoItem.path = cursor.getString( cursor.getColumnIndex( Media.DATA));
								novoItem.dateAdded = cursor.getLong( cursor.getColumnIndex( Media.DATE_ADDED));
								novoItem.correlation = ArquivoManager.criarControleFoto();
								
								importarNova = novoItem.dateTaken >  lastScanReference;
								
								if ( importarNova )
								{
									novosItens.add( novoItem);

									long dateTakenNovo = novoItem.dateTaken;

									if ( dateTakenNovo > novaReferenceTemp )
									{
										novaReferenceTemp = dateTakenNovo;
									}
								}
							}

							cursor.close();
							cursor = null;

							// Each posted message queues on the same thread this onChange runs on,
							// so the callbacks run only after this notification is fully handled.
							for ( MultiCameraItem novoItem : novosItens)
							{
								listOfPics.add( novoItem);
								executarNovaFotoEncontradaHandler( novoItem);
							}
							
							lastScanReference = novaReferenceTemp;
						}
					}
					catch ( Exception error)
					{
						Log.e( TAG,"Erro importando foto", error);
						executarFalhaHandler( error);
						pararCamera();
					}
				}
			};
			contentResolver = context.getContentResolver();
			contentResolver.registerContentObserver( Media.EXTERNAL_CONTENT_URI, true, observer);

			// Launches the still-image camera; FLAG_ACTIVITY_NO_HISTORY keeps that activity out of
			// the back stack once the user leaves it.
			Intent i = new Intent( MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA);
	        i.setFlags( Intent.FLAG_ACTIVITY_NO_HISTORY);
	        parentContext.startActivity( i);
		}
		else
		{
			Log.w( TAG, "Camera ja estava iniciada.");
		}

	}

	public void pararCamera()
	{
		if ( observer != null )
		{
			contentResolver.unregisterContentObserver( observer);
			observer = null;
		}
	}

	private void executarNovaFotoEncontradaHandler( MultiCameraItem multiCameraItem)
	{
		// Posts only when a callback is set; the item travels as msg.obj, and handleMessage checks
		// the callback again because it may be cleared before the message is handled.
		if ( novaFotoEncontradaHandler != null )
		{
			Message msg = Message.obtain( handlerAttachedToParentContext, EXECUTAR_NOVA_FOTO_ENCONTRADA_HANDLER, multiCameraItem);
			handlerAttachedToParentContext.sendMessage( msg);
		}
	}

	private void executarFalhaHandler( Exception error)
	{
		if ( falhaHandler != null )
		{
			Message msg = Message.obtain( handlerAttachedToParentContext, EXECUTAR_FALHA_HANDLER, error);
			handlerAttachedToParentContext.sendMessage( msg);
		}
	}
	

	public void setNovaFotoEncontradaHandler( IHandler newCameraItemHandler)
	{
		this.novaFotoEncontradaHandler = newCameraItemHandler;
	}

	public void setFalhaHandler( IHandler falhaHandler)
	{
		this.falhaHandler = falhaHandler;
	}

	public void setHandlers( IHandler newCameraItemHandler, IHandler falhaHandler)
	{
		this.novaFotoEncontradaHandler = newCameraItemHandler;
		this.falhaHandler = falhaHandler;
	}


	/**
	 * Skips null and already-imported items. CameraHelper processes the file at path and stores
	 * the bytes under the correlation key, plus a gallery copy when manterCopiaGaleria is true; an
	 * exception there propagates before importada is set, so the item can be tried again.
	 */
	public void importarFoto( MultiCameraItem multiCameraItem, boolean manterCopiaGaleria)
			throws Exception
	{
		if ( multiCameraItem != null )
		{
			if ( !multiCameraItem.importada )
			{
				Uri uriOriginal = Uri.fromFile( new File( multiCameraItem.path));

				Log.d( TAG, "Importando " + multiCameraItem.path);
				byte[] bytesFoto = CameraHelper.processPicture( uriOriginal);
				CameraHelper.saveStorePicture( bytesFoto, multiCameraItem.correlation);

				if ( manterCopiaGaleria )
				{
					CameraHelper.savePicture( parentContext, multiCameraItem.correlation, bytesFoto);
				}

				multiCameraItem.importada = true;

				// The original media row is deleted only after the item is marked imported.
				excluirFotoDaGaleria( multiCameraItem);
			}
		}
	}

	/**
	 * Imports in list order and stops at the first exception; returns the session list itself,
	 * with imported items flagged.
	 */
	public ArrayList<MultiCameraItem> importarTodasFotos( boolean manterCopiaGaleria)
			throws Exception
	{
		Iterator<MultiCameraItem> iterator = listOfPics.iterator();
		while ( iterator.hasNext())
		{
			MultiCameraItem multiCameraItem = iterator.next();
			importarFoto( multiCameraItem, manterCopiaGaleria);
		}
		return listOfPics;
	}


	private void excluirFotoDaGaleria( MultiCameraItem multiCameraItem)
	{
		excluirFotoDaGaleria( multiCameraItem.uri, multiCameraItem.id);
	}


	/**
	 * Deletes by _ID against the item's notifying URI, so on the collection URI only the row with
	 * that id matches.
	 */
	private void excluirFotoDaGaleria( Uri uri, String id)
	{
		String where = Media._ID + " = ?";
		String[] selectionArgs = new String[] { id};
		contentResolver.delete( uri, where, selectionArgs);
	}
}
