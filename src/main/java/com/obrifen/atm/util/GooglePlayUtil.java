package com.obrifen.atm.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.IntentSender;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.obrifen.atm.R;

public class GooglePlayUtil {

	private static String TAG = GooglePlayUtil.class.getName();

	// Request code to use when launching the resolution activity
    private static final int CONNECTION_FAILURE_RESOLUTION_REQUEST = 999;

	// Define a request code to send to Google Play services This code is
	// returned in Activity.onActivityResult
	private static final int PLAY_DOWNLOAD_REQUEST_ID = 1;	
	
	/**
	 * Logs on success. Otherwise shows the Play Services error dialog, which reports
	 * PLAY_DOWNLOAD_REQUEST_ID to the activity's onActivityResult.
	 */
	public static void checkServiceConnection(final Activity act){
		// Check that Google Play services are available
		int resultCode = GooglePlayServicesUtil
				.isGooglePlayServicesAvailable(act);
		// If Google Play services is available
		if (resultCode == ConnectionResult.SUCCESS) {
			Log.d(TAG, "Everything is ok!");
		} else {
			// Google Play services was not available for some reason
			// Get the error dialog from Google Play services
			Dialog errorDialog = GooglePlayServicesUtil.getErrorDialog(
					resultCode, act, PLAY_DOWNLOAD_REQUEST_ID,
					new Dialog.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							// Cancelling the dialog finishes the activity rather than leaving it
							// running without the services.
							act.finish();
						}
					});
			// Show the error dialog
			errorDialog.show();
		}
	}

    /**
     * Errors that have a resolution start a Play Services activity. Its outcome reaches act's
     * onActivityResult with CONNECTION_FAILURE_RESOLUTION_REQUEST, so act must handle that code.
     * Errors without a resolution only show a toast.
     */
    public static GooglePlayServicesClient.OnConnectionFailedListener getConnectionFailedListener(final Activity act){
        return new GooglePlayServicesClient.OnConnectionFailedListener() {
            @Override
            public void onConnectionFailed(ConnectionResult connResult) {
                /*
                 * Google Play services can resolve some errors it detects. If
                 * the error has a resolution, try sending an Intent to start
                 * a Google Play services activity that can resolve error.
                 */
                if (connResult.hasResolution()) {
                    try {
                        // Start an Activity that tries to resolve the error
                    	connResult.startResolutionForResult(act, CONNECTION_FAILURE_RESOLUTION_REQUEST);
                    /*
                     * Thrown if Google Play services canceled the original
                     * PendingIntent
                     */
                    } catch (IntentSender.SendIntentException e) {
                        Toast.makeText(act, "Resolution Intent deleted!", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                } else {
                    /*
                     * If no resolution is available, display a toast to the
                     * user with the error code.
                     */
                    Toast.makeText(act, "Error with code "+connResult.getErrorCode(), Toast.LENGTH_SHORT).show();
                }
            }
        };
    }

    /**
     * The dialog cannot be cancelled, so the only way out is the close button.
     */
    public static void showAlertMessageNoGoogleAccountAndCloseApplication(Context ctx){
        final AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        builder.setMessage(R.string.message_no_google_account)
                .setCancelable(false)
                .setPositiveButton(R.string.button_close,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(
                                    final DialogInterface dialog,
                                    final int id) {
                                // This ends the whole process, not just the current activity, so
                                // no later lifecycle callbacks can be relied on.
                                System.exit(0);
                            }
                        });
        final AlertDialog alert = builder.create();
        alert.show();

    }

}
