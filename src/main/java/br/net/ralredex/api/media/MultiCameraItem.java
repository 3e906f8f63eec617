/*
 * Holds one image row read from the external image store, plus the correlation key and imported
 * flag used during import.
 */
package br.net.ralredex.api.media;

import android.net.Uri;

public class MultiCameraItem
{
	public String correlation;
	public String id;
	public String bucketDisplayName;
	public String bucketId;
	public long dateTaken;
	public long dateAdded;
	public String description;
	public String orientation;
	public String path;
	public Uri uri;
	public boolean importada;
}
