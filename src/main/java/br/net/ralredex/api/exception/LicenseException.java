/*
 * Checked exception for script license failure that carries a fixed error id. Its message field
 * and its superclass message both resolve the same string resource when the exception is built.
 */
package br.net.ralredex.api.exception;

import br.net.ralredex.api.R;
import br.net.ralredex.api.util.Utils;

public class LicenseException extends Exception {

    public int errorId = 11171;

    public String message = Utils.getString(R.string.error_script_license_expired);

    public LicenseException() {
        super(Utils.getString(R.string.error_script_license_expired));
    }

}
