/*
 * Turns Knox license activation result broadcasts into a long toast plus a debug log line. It
 * handles two actions, one for each license kind. Each reads its own integer error-code extra and
 * maps known codes to string resources. Unknown codes fall back to a formatted message built from
 * the raw code and a status string extra. A null intent shows its own toast and stops, and any
 * other action is ignored.
 */
package com.velvivio.moviereading.admin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.velvivio.umaclient.R;

import java.util.Objects;

public class SamsungKnoxReceiver extends BroadcastReceiver
{
	/**
	 * Returned by getIntExtra when the code extra is missing. It matches no case, so a broadcast
	 * without a code reaches the default branch and is reported as an unknown code.
	 */
	private int DEFAULT_ERROR_CODE = -1;

	/**
	 * Resolves the resource id to text first; the String overload below shows text that has
	 * already been formatted.
	 */
	private void showToast(Context context, int resourceId) {
		Toast.makeText(context, context.getResources().getString(resourceId), Toast.LENGTH_LONG).show();
	}
	
	private void showToast(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_LONG).show();
	}
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		// Only the default branches set errorMessage; every other path reports through resourceId
		// instead.
		String errorMessage = null;
		int resourceId = 0;
		
		if (intent == null) {
			showToast(context, R.string.no_intent);
			return;
		}
		
		String intentAction = Objects.requireNonNull(intent.getAction());

		if (intentAction == null) {
			showToast(context, R.string.no_intent_action);
			return;
		}
		
		// In the KLM branch, code 0 means success: it shows its message and returns early. Each
		// listed failure code only picks a resource and breaks to the shared toast and log after
		// the switch.
		if (intentAction.equals("com.samsung.android.knox.intent.action.KNOX_LICENSE_STATUS")) {
			int errorCode = intent.getIntExtra("com.samsung.android.knox.intent.extra.KNOX_LICENSE_ERROR_CODE", DEFAULT_ERROR_CODE);
			switch (errorCode) {
				case 0:
					resourceId = R.string.klm_activated_successfully;
					showToast(context, resourceId);
					Log.d("MovieReading", context.getString(resourceId));
					return;

				case 101:
					resourceId = R.string.err_klm_null_params;
					break;

				case 102:
					resourceId = R.string.err_klm_unknown;
					break;

				case 201:
					resourceId = R.string.err_klm_licence_invalid_license;
					break;

				case 204:
					resourceId = R.string.err_klm_invalid_package_name;
					break;

				case 203:
					resourceId = R.string.err_klm_licence_terminated;
					break;

				case 601:
					resourceId = R.string.err_klm_user_disagrees_license_agreement;
					break;

				case 301:
					resourceId = R.string.err_klm_internal;
					break;

				case 401:
					resourceId = R.string.err_klm_internal_server;
					break;

				case 502:
					resourceId = R.string.err_klm_network_general;
					break;

				case 501:
					resourceId = R.string.err_klm_network_disconnected;
					break;

				case 205:
					resourceId = R.string.err_klm_not_current_date;
					break;

				default:
					// For unlisted codes, the code and the status string extra are passed as
					// format arguments to err_klm_code_unknown. For example, a missing code extra
					// passes "-1" as the first argument.
					String errorStatus = intent.getStringExtra("com.samsung.android.knox.intent.extra.KNOX_LICENSE_STATUS");
					errorMessage = context.getResources().getString(R.string.err_klm_code_unknown, Integer.toString(errorCode), errorStatus);
					showToast(context, errorMessage);
					Log.d("MovieReading", String.format("Unknown error code: %s", errorMessage));
					return;
			}
			// Reached only by a break from a listed failure code, so resourceId always holds one
			// of the err_klm ids here.
			showToast(context, resourceId);
			Log.d("MovieReading", context.getString(resourceId));
		}
		else if (intentAction.equals("com.samsung.android.knox.intent.action.LICENSE_STATUS")) {
			// The ELM branch follows the same scheme with its own extras and string ids. It also
			// lists codes 206 and 207, which the KLM switch sends to its default branch.
			int errorCode = intent.getIntExtra("com.samsung.android.knox.intent.extra.LICENSE_ERROR_CODE", DEFAULT_ERROR_CODE);
			switch (errorCode) {
				case 0:
					resourceId = R.string.elm_activated_succesfully;
					showToast(context, resourceId);
					Log.d("MovieReading", context.getString(resourceId));
					return;
					

				case 101:
					resourceId = R.string.err_elm_null_params;
					break;

				case 102:
					resourceId = R.string.err_elm_unknown;
					break;

				case 201:
					resourceId = R.string.err_elm_licence_invalid_license;
					break;

				case 204:
					resourceId = R.string.err_elm_invalid_package_name;
					break;

				case 203:
					resourceId = R.string.err_elm_licence_terminated;
					break;

				case 601:
					resourceId = R.string.err_elm_user_disagrees_license_agreement;
					break;

				case 301:
					resourceId = R.string.err_elm_internal;
					break;
				
				case 401:
					resourceId = R.string.err_elm_internal_server;
					break;
				
				case 502:
					resourceId = R.string.err_elm_network_general;
					break;
					
				case 501:
					resourceId = R.string.err_elm_network_disconnected;
					break;

				case 205:
					resourceId = R.string.err_elm_not_current_date;
					break;

				case 206:
					resourceId = R.string.err_elm_sig_mismatch;
					break;

				case 207:
					resourceId = R.string.err_elm_ver_code_mismatch;
					break;

				default:
					// Same fallback as the KLM branch, but it uses the ELM status extra and
					// err_elm_code_unknown.
					String errorStatus = intent.getStringExtra("com.samsung.android.knox.intent.extra.LICENSE_STATUS");
					errorMessage = context.getResources().getString(R.string.err_elm_code_unknown, Integer.toString(errorCode), errorStatus);
					showToast(context, errorMessage);
					Log.d("MovieReading", errorMessage);
					return;
			}
			showToast(context, resourceId);
			Log.d("MovieReading", context.getString(resourceId));
			
		}
	}
}
