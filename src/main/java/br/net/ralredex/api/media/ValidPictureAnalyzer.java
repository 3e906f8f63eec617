/*
 * Bitmap checks whose bodies accept every bitmap and return null for both derived bitmaps.
 */
package br.net.ralredex.api.media;

import android.graphics.Bitmap;

public class ValidPictureAnalyzer
{
	public boolean checkIfValid( Bitmap bitmap)
	{
		return true;
	}
	
	public Bitmap getThumb128( Bitmap bitmap)
	{
		return null;
	}
	
	public Bitmap reduceColorDepth( Bitmap bitmap)
	{
		return null;
	}
}
