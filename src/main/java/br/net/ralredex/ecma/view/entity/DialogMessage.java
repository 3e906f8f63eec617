/*
 * Mutable carrier of a dialog's title, message and icon resource id; the message-only constructor
 * leaves title null and resourceIcon 0, which callers must expect.
 */
package br.net.ralredex.ecma.view.entity;

import br.net.ralredex.api.slf4j.Logs;

import org.slf4j.Logger;

public class DialogMessage {

    private final static Logger LOG = Logs.of(DialogMessage.class);

    public CharSequence message;
    public CharSequence title;
    public int resourceIcon;

    public DialogMessage(CharSequence title, CharSequence message, int resourceIcon) {
        this.title = title;
        this.message = message;
        this.resourceIcon = resourceIcon;
    }

    public DialogMessage(CharSequence message) {
        this.message = message;
    }
}
