/*
 * Single-method callback that receives the request code, result code and Intent of a finished
 * activity.
 */
package br.net.ralredex.ecma.view.interfaces;

import android.content.Intent;

public interface IActivityResult {
    void onActivityResult(int requestCode, int resultCode, Intent data);
}
