/*
 * Static helpers used by the app's screens. One queries the secure settings table to report
 * whether installing apps from outside the store is allowed. The others build, but do not show, a
 * spinner progress dialog and one- or two-button prompts whose confirming button runs an optional
 * callback. Callers must call show() on each returned dialog.
 */
package com.velvivio.moviereading;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.provider.Settings;

class MovieReadingCommon {

	public static boolean getUnknownSourcesEnabled(Context context) {
	    String[] projection = {
	        Settings.Secure.VALUE
	    };
	    // Matching both name and value means a row comes back only when the flag is stored as 1; a
	    // value of 0 or a missing row gives a count of 0.
	    String selection = Settings.Secure.NAME + " = ? AND " + Settings.Secure.VALUE + " = ?";
	    String[] argument = {
    		Settings.Secure.INSTALL_NON_MARKET_APPS, String.valueOf(1)
	    };
	    Cursor cursor = context.getContentResolver().query(Settings.Secure.CONTENT_URI, projection, selection, argument, null);
	    try {
		    // If unknown sources are enabled, then there will be exactly one entry.
		    return cursor.getCount() == 1;
	    } finally {
	    	if (cursor != null) {
	    		cursor.close();
	    	}
	    }
	}
	
	/**
	 * The Back key can dismiss the spinner, but touches outside it cannot; the indeterminate style
	 * shows motion without a percentage.
	 */
	public static ProgressDialog createSpinnerProgress(Context context, CharSequence message) {
		ProgressDialog progressDialog = new ProgressDialog(context);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setIndeterminate(true);
		progressDialog.setMessage(message);
		progressDialog.setCancelable(true);
		progressDialog.setCanceledOnTouchOutside(false);
		return progressDialog;
	}
	
	/**
	 * The callback runs after the single button is pressed; passing null gives a notice that just
	 * closes.
	 */
	public static AlertDialog createSimpleOkPrompt(Context context, String prompt, int buttonResId, Runnable callback) {
		AlertDialog alertDialog = new AlertDialog.Builder(context)
			.setMessage(prompt)
			.setPositiveButton(buttonResId, (dialog, which) -> {
					if (callback != null)  {
						callback.run();
					}
				})
			.create()
			;
		return alertDialog;
	}
	
	/**
	 * The callback runs only from the Yes button; the No button has no listener, so it only
	 * dismisses the dialog.
	 */
	public static AlertDialog createSimpleYesNoPrompt(Context context, String prompt, int buttonYesResId, int buttonNoResId, Runnable callback) {
		AlertDialog alertDialog = new AlertDialog.Builder(context)
			.setMessage(prompt)
			.setPositiveButton(buttonYesResId, (dialog, which) -> {
					if (callback != null)  {
						callback.run();
					}
				})
			.setNegativeButton(buttonNoResId, null)
			.create()
			;
		return alertDialog;
	}
}
