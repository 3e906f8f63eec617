/*
 * Item-click callback with the usual AdapterView, View, position and id arguments, plus a Bitmap.
 */
package br.net.ralredex.ecma.view.interfaces;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.AdapterView;

public interface IGalleryOnItemClickListener {
    void handle(AdapterView<?> adapterView, View view, int position, long id, Bitmap bitmap);
}
