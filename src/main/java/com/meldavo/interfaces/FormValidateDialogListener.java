/*
 * Declares validateForm, whose boolean result reports whether form input passed its checks.
 */
package com.meldavo.interfaces;

public interface FormValidateDialogListener {

	boolean validateForm();
}
