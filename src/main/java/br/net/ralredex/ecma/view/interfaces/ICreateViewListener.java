/*
 * Factory that returns the View for a given IAdapterInputItem in a Context.
 */
package br.net.ralredex.ecma.view.interfaces;

import android.content.Context;
import android.view.View;

public interface ICreateViewListener {
    View handle(Context context, IAdapterInputItem inputItem);
}
