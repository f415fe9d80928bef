/*
 * Handles the map screen's location client setup and its two background requests, reading and
 * writing the activity's protected fields through the act reference. FillBusStopTask fetches the
 * stop list, hands it to the activity for markers and search suggestions, and offers a delayed
 * retry on failure; FillNewsTask fills the news text. serverCommunicationIsRunning stays true from
 * the start of a stop-list request until it succeeds, and onCameraChange skips redraws while it is
 * set.
 */
package com.obrifen.atm;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.obrifen.atm.adapter.AutoCompleteAdapter;
import com.obrifen.atm.common.CommonStuff;
import com.obrifen.atm.model.BusStop;
import com.obrifen.atm.model.BusStopSearch;
import com.obrifen.atm.model.TaskResponse;
import com.obrifen.atm.restclient.JsonRestClient;
import com.obrifen.atm.util.GooglePlayUtil;
import com.obrifen.atm.util.LanguageUtil;
import com.obrifen.atm.util.StringUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BusStopMapHelper {
	private String TAG = BusStopMapHelper.class.getName();
	private BusStopMapActivity act;
	protected boolean serverCommunicationIsRunning = false;

	public BusStopMapHelper(BusStopMapActivity activity) {
		this.act = activity;
	}

	protected void initializeLocationClient() {
		act.mLocationClient = new LocationClient(act, new GooglePlayServicesClient.ConnectionCallbacks() {
			/*
			 * Called by Location Services when the request to connect the
			 * client finishes successfully. At this point, you can request the
			 * current location or start periodic updates
			 */
			@Override
			public void onConnected(Bundle bundle) {
				Log.d(TAG, "Connected with Google Play Services");

				// imposto la posizione dell'utente correttamente
				LocationRequest mLocationRequest = new LocationRequest();
				// Once connected, the client requests updates at the CommonStuff intervals with
				// balanced power priority and delivers them to the activity's mLocationListener.
				mLocationRequest.setInterval(CommonStuff.UPDATE_INTERVAL);
				mLocationRequest
						.setFastestInterval(CommonStuff.FASTEST_UPDATE_INTERVAL);
				mLocationRequest
						.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
				act.mLocationClient.requestLocationUpdates(mLocationRequest,
						act.mLocationListener);
			}

			/*
			 * Called by Location Services if the connection to the location
			 * client drops because of an error.
			 */
			@Override
			public void onDisconnected() {
				Log.d(TAG, "Disconnected with Google Play Services");
			}
		}, GooglePlayUtil.getConnectionFailedListener(act));

	}

	/**
	 * Runs on the first location fix and again after the stop list loads. Only the later of the
	 * two has both a position and a list, so the earlier call finds no stop and does nothing.
	 */
	protected void localizeUserNearestBusStop(Location l) {
		// centro la mappa con la fermata più vicina
		if (act.mLocalizeUserNearestBusStop) {
			BusStop bsNear = getNearestBusStop(l);
			if (bsNear != null) {
				act.state = BusStopMapActivity.PageState.SEARCH_BUSSTOP;
				act.mSearchBusStop = bsNear;
				LatLng labelLatLng = new LatLng(
						act.mSearchBusStop.getLatitude(),
						act.mSearchBusStop.getLongitude());
				act.centerMapHere(labelLatLng, true);
			}
		}
	}

	/**
	 * Scans every stop by straight-line distance. The first stop is always taken, so the initial
	 * zero never wins, and ties keep the earlier stop: distances 300, 120, 120 pick the second.
	 * Returns null for a null location, a null list or an empty list.
	 */
	protected BusStop getNearestBusStop(Location l) {
		BusStop bsNearest = null;
		float busStopDistance = 0;
		if (l != null && act.mBusStopList != null) {
			// ciclo la lista delle fermate trovate
			for (BusStop bs : act.mBusStopList) {
				// calcolo la distanza dalla posizione dell'utente
				float[] distance = new float[1];
				Location
						.distanceBetween(l.getLatitude(), l.getLongitude(),
								bs.getLatitude(), bs.getLongitude(), distance);
				if (bsNearest == null || distance[0] < busStopDistance) {
					busStopDistance = distance[0];
					bsNearest = bs;
				}
			}
		}
		return bsNearest;
	}

	/**
	 * Each stop is listed once by description and again by label when the label is non-blank, so a
	 * labelled stop appears twice among suggestions.
	 */
	protected List<BusStopSearch> fillBusStopSearch(List<BusStop> bsList) {
		List<BusStopSearch> result = new ArrayList<BusStopSearch>();
		for (BusStop bs : bsList) {
			// fermate search per descrizione
			result.add(new BusStopSearch(bs.getDescription(), bs));
			// fermate search per label
			if (bs.getLabel() != null && !bs.getLabel().trim().equals("")) {
				result.add(new BusStopSearch(bs.getLabel(), bs));
			}
		}
		return result;
	}

	/**
	 * An async task that fill the messages (dinamic_messages section)
	 */
	protected class FillNewsTask extends
			AsyncTask<Void, Void, TaskResponse<List<String>>> {
		@Override
		protected TaskResponse<List<String>> doInBackground(Void... params) {
			TaskResponse<List<String>> response = new TaskResponse<List<String>>();
			try {
				JsonRestClient jsonClient = JsonRestClient
						.newInstance(CommonStuff.SERVER_PATH)
						.addPath("getNews.php")
						.addQueryParam("tid",
								act.sessionData.getTokenId())
						.addQueryParam(
								"lang",
								LanguageUtil.currentLanguageIsItaly(act) ? "it"
										: "en")
						.setBasicAuth("YOUR_USERNAME",
								"YOUR_PASSWORD");
				Log.d(TAG, "request: " + jsonClient);
				String out = jsonClient.get().getOutputString();
				Log.d(TAG, "response: " + out);
				Gson mapper = new Gson();
				// The body must be a JSON array of strings; any network or parse error is caught
				// and reported through responseOk.
				response.value = Arrays.asList(mapper.fromJson(out,
						String[].class));
				response.responseOk = true;
			} catch (Exception e) {
				Log.e(TAG, "errore nella comunicazione con il server", e);
				response.responseOk = false;
				response.errorMessage = e.getMessage();
			}
			return response;
		}

		@Override
		protected void onPostExecute(TaskResponse<List<String>> response) {
			// Items a and b are shown as "a - b". A failed request leaves the text unchanged
			// without notice.
			if (response.responseOk) {
				act.mNewsText.setText(StringUtil.join(response.value, " - "));
			}
		}
	}

	/**
	 * An async task that loads the bus stop list and shows it on the map
	 */
	protected class FillBusStopTask extends
			AsyncTask<Void, Void, TaskResponse<List<BusStop>>> {
		@Override
		protected void onPreExecute() {
			// Set before the request starts so camera moves cannot redraw while the list is
			// loading; it stays set while the error alert is showing.
			serverCommunicationIsRunning = true;
			act.dialog.setMessage(act
					.getString(R.string.message_wait_server_response));
		}

		@Override
		protected TaskResponse<List<BusStop>> doInBackground(Void... params) {
			TaskResponse<List<BusStop>> response = new TaskResponse<List<BusStop>>();
			try {
				JsonRestClient jsonClient = JsonRestClient
						.newInstance(CommonStuff.SERVER_PATH)
						.addPath("getBusStopList.php")
						.addQueryParam("tid",
								act.sessionData.getTokenId())
						.setBasicAuth("YOUR_USERNAME",
								"YOUR_PASSWORD");
				Log.d(TAG, "request: " + jsonClient);
				String out = jsonClient.get().getOutputString();
				Log.d(TAG, "response: " + out);
				Gson mapper = new Gson();
				response.value = Arrays.asList(mapper.fromJson(out,
						BusStop[].class));
				response.responseOk = true;
			} catch (Exception e) {
				Log.e(TAG, "errore nella comunicazione con il server", e);
				response.responseOk = false;
				response.errorMessage = e.getMessage();
			}
			return response;
		}

		@Override
		protected void onPostExecute(TaskResponse<List<BusStop>> response) {
			if (!response.responseOk) {
				if (act.dialog.isShowing()) {
					act.dialog.dismiss();
				}
				// aggiungo una dialog per avvisare l'utente
				AlertDialog.Builder builder = new AlertDialog.Builder(act);
				builder.setMessage(R.string.message_server_response_error)
						.setCancelable(false)
						.setPositiveButton(R.string.button_retry,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int id) {
										// The flag is cleared, then a fresh task starts after
										// RETRY_SLEEP_TIME seconds and sets it again. An AsyncTask
										// instance cannot be executed twice, which is why a new
										// task is created.
										serverCommunicationIsRunning = false;
										new Handler().postDelayed(new Runnable() {
											@Override
											public void run() {
												new FillBusStopTask().execute();
											}
										}, CommonStuff.RETRY_SLEEP_TIME * 1000L);
									}
								});
				AlertDialog alert = builder.create();
				alert.show();
			} else {
				act.mBusStopList = response.value;
				// Runs before the markers are drawn, so SEARCH_BUSSTOP is already set and the
				// nearest stop's window opens during this draw.
				localizeUserNearestBusStop(act.sessionData.getUserLocation());
				act.showBusStopMarkers(act.sessionData.getMapCenter());
				List<BusStopSearch> busStopSearchList = fillBusStopSearch(response.value);
				AutoCompleteAdapter adapter = new AutoCompleteAdapter(act,
						android.R.layout.simple_list_item_1, busStopSearchList);
				// Suggestions come from the same list, so search works only after a successful
				// load.
				act.mSearchText.setAdapter(adapter);
				adapter.notifyDataSetChanged();
				if (act.dialog.isShowing()) {
					act.dialog.dismiss();
				}
				// Cleared only on success, which lets onCameraChange redraw again.
				serverCommunicationIsRunning = false;
			}
		}
	}
}
