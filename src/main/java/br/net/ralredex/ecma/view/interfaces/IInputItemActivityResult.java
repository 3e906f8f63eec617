/*
 * Takes the same request code, result code and Intent as IActivityResult, under the method name
 * handle.
 */
package br.net.ralredex.ecma.view.interfaces;

import android.content.Intent;

public interface IInputItemActivityResult {
    void handle(int requestCode, int resultCode, Intent data);
}
