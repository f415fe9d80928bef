/*
 * Shows the stops of the bus line held in SessionData, marking the user's stop and the last stop
 * the vehicle has passed. On start and on every tracker broadcast, updateVehiclePosition asks
 * VehicleTrackerService for the best time estimate for the line. With an estimate it shows the
 * wait and loads the realtime itinerary for that trip; without one it loads the fixed itinerary. A
 * failed realtime load falls back to the fixed list, and a failed fixed load offers a delayed
 * retry. Both tasks share the activity's ListView, ProgressDialog and sessionData, and post their
 * results on the UI thread.
 */
package com.obrifen.atm;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.NavUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.obrifen.atm.adapter.BusItineraryAdapter;
import com.obrifen.atm.adapter.BusItineraryItem;
import com.obrifen.atm.common.CommonStuff;
import com.obrifen.atm.common.SessionData;
import com.obrifen.atm.model.BusStop;
import com.obrifen.atm.model.TaskResponse;
import com.obrifen.atm.model.TimeBusStop;
import com.obrifen.atm.restclient.JsonRestClient;
import com.obrifen.atm.service.VehicleTrackerService;
import com.obrifen.atm.util.DateUtil;
import com.obrifen.atm.util.MessageUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BusItineraryActivity extends Activity implements AdapterView.OnItemClickListener {

	private String TAG = BusItineraryActivity.class.getName();
	private ProgressDialog dialog;
	private ListView listView;
	private SessionData sessionData;
	private TextView mTrackMessage;
	private ImageView mBusReload;
	private ViewGroup mGoToVehicleTracker;
	/**
	 * Redraws the estimate and itinerary each time the tracker service announces new data; it only
	 * receives while registered, between onResume and onPause.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			updateVehiclePosition();
		}
    };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bus_itinerary_list);
		// Show the Up button in the action bar.
		setupActionBar();
		
		// Holds the token, selected bus line and user's bus stop that every request and highlight
		// in this screen reads.
		sessionData = SessionData.getInstance(this);
		
		listView = (ListView) findViewById(R.id.busItineraryListView);
		listView.setOnItemClickListener(this);
		
		mTrackMessage = (TextView) findViewById(R.id.trackMessage);
		mBusReload = (ImageView) findViewById(R.id.busReload);
		mGoToVehicleTracker = (ViewGroup) findViewById(R.id.footer);
		// Tapping the footer opens the vehicle tracker screen.
		mGoToVehicleTracker.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent trackerIntent = new Intent(BusItineraryActivity.this, VehicleTrackerActivity.class);
		    	startActivity(trackerIntent);
			}
		});
		
		// Not cancelable, so the close button added here is the only way to hide it while the
		// fixed itinerary is loading.
		dialog = new ProgressDialog(this);
		dialog.setCancelable(false);
		dialog.setButton(ProgressDialog.BUTTON_NEGATIVE, getString(R.string.button_close),
		    new DialogInterface.OnClickListener() {
		      public void onClick(DialogInterface dialog, int which) {
		        dialog.dismiss();
		      }
		    });
		
		// Colours the line badge from the session line; must run after sessionData is set.
		fillBusLineHeader();
		
	}

	/**
	 * Set up the {@link android.app.ActionBar}.
	 */
	private void setupActionBar() {
			getActionBar().setDisplayHomeAsUpEnabled(true);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Refreshes once per start, since broadcasts sent while the activity was paused were not
		// received.
		updateVehiclePosition();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onResume() {
		// register the receiver to listen for the reload of vehicle position
        IntentFilter filter = new IntentFilter();
        filter.addAction(VehicleTrackerService.VEHICLE_TRACKER_UPDATE);
        // Paired with the unregister in onPause; registering twice without it would throw on the
        // first unregister pass.
        registerReceiver(receiver, filter);
		super.onResume();
	}

	@Override
	protected void onPause() {
		// unregister the receiver
        unregisterReceiver(receiver);
		super.onPause();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Builds the stop detail message: description, then the label if it has text, then the
		// expected passing time.
		BusItineraryItem item = (BusItineraryItem) listView.getItemAtPosition(position);
		BusStop busStop = item.getBusStop();
		String message = busStop.getDescription();
		// The label is added in parentheses on its own line only when it has non-blank text.
		if (!busStop.getLabel().trim().equals("")){
			message = message + String.format("\n(%s)", busStop.getLabel());
		}
		if (busStop.getExpectingDate() != null) {
			// The expecting date string is parsed by DateUtil and shown as hours and minutes only.
			String expectingDate = new SimpleDateFormat("HH:mm").format(DateUtil.str2date(busStop.getExpectingDate()));
			message = message + String.format("\n\n(Orario di passaggio alla fermata: %s)", expectingDate);
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(message)
				.setCancelable(false)
				.setPositiveButton(R.string.button_close, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Shows the line number in the line's own font and background colours.
	 */
	private void fillBusLineHeader() {
		TextView busLineNumber = (TextView) findViewById(R.id.busLineNumber);
		busLineNumber.setText(sessionData.getBusLine().getNumber());
		busLineNumber.setTextColor(sessionData.getBusLine().getFontColor());
		busLineNumber.setBackgroundColor(sessionData.getBusLine().getBackgroundColor());
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.bus_itinerary, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean returnValue;
		switch (item.getItemId()) {
			case android.R.id.home:
				NavUtils.navigateUpFromSameTask(this);
				returnValue = true;
				break;
			default:
				returnValue = super.onOptionsItemSelected(item);
		}		
		return returnValue;
	}
	
	/*
	 * HELPER PER CREAZIONE LISTVIEW 
	 */
	
	private List<BusItineraryItem> getBusItineraryItemListFromBusStopList(List<BusStop> busStopList) {
		// Wraps each stop in a list item and picks icon names from its position: with three stops
		// they are bus_stop_first, bus_stop, bus_stop_last, and a single stop gets bus_stop_alone.
		// Each item also gets the same name with _bus and _user suffixes for its vehicle and user
		// images.
		List<BusItineraryItem> data = new ArrayList<BusItineraryItem>();
		String icon;
		for (int i = 0; i < busStopList.size(); i++) {
			BusItineraryItem bii = new BusItineraryItem();
			BusStop busStop = busStopList.get(i);
			bii.setBusStop(busStop);
			icon = "bus_stop";
			if (busStopList.size() == 1) {
				icon += "_alone";
			} else if (i == 0) {
				icon += "_first";
			} else if (i == (busStopList.size()-1)) {
				icon += "_last";
			}
			bii.setImage(icon);
			bii.setImageBus(icon + "_bus");
			bii.setImageUser(icon + "_user");
			data.add(bii);
		}
		return data;
	}
	
	private void updateVehiclePosition() {
		// The reload icon is visible only while an estimate or a list load is in progress.
		mBusReload.setVisibility(View.VISIBLE);
		//richiedo al servizio la stima migliore per la linea in oggetto
		TimeBusStop selectedTimeBusStop = VehicleTrackerService.getBestTimeBusStop(this, sessionData.getBusLine().getNumber(), true);
		// No estimate for this line, so the realtime itinerary cannot be requested and the fixed
		// list is loaded instead.
		if (selectedTimeBusStop == null) {
			mBusReload.setVisibility(View.INVISIBLE);
			mTrackMessage.setText(getString(R.string.message_get_vehicle_position_failed));
			
			new BusStopStaticListTask(this).execute();
			
			Log.i(TAG, "nessun timebusstop risulta valido");
		}
		else {
			try {
				// The estimate is in seconds and integer division truncates toward zero: 150 gives
				// 2, and anything from -59 to 59 gives 0, which still shows a waiting message.
				// Only -60 seconds or less reaches the nearest-vehicle message.
				long waitMinutes = Long.parseLong(selectedTimeBusStop.getTimeSeconds())/60;
				if (waitMinutes > -1) {
					mTrackMessage.setText(MessageUtil.getWaitingTimeMessage(this, waitMinutes));
				}
				else {
					mTrackMessage.setText(getString(R.string.message_search_nearest_vehicle));
				}
				
			} catch (Exception e) {
				// Reached when the seconds value cannot be parsed as a long, for example when it
				// holds non-digit text.
				mTrackMessage.setText(getString(R.string.message_get_vehicle_position_failed));
			}
			mBusReload.setVisibility(View.INVISIBLE);
			
			// The itinerary is asked for the trip (travel document) chosen by the estimate, not
			// for the line.
			new BusStopDynamicListTask(this, selectedTimeBusStop.getTravelDocumentId()).execute();
			
		}
    }

	/*
	 * TASK DINAMICI
	 */
	
	protected class BusStopDynamicListTask extends AsyncTask<Void, Void, TaskResponse<List<BusStop>>> {
		
		/**
		 * Loads the realtime itinerary of one trip; on success marks the user's stop and the
		 * vehicle's position, on failure falls back to the fixed itinerary.
		 */
		private Context mContext;
		private String  mTravelDocumentId;

		public BusStopDynamicListTask(Context context, String travelDocumentId) {
			mContext = context;
			mTravelDocumentId = travelDocumentId;
		}
		
		@Override
		protected void onPreExecute() {
			mBusReload.setVisibility(View.VISIBLE);
        }
		
		@Override
		protected TaskResponse<List<BusStop>> doInBackground(Void... params) {
			// Any exception in the request, the JSON parsing or the list wrapping is caught below
			// and turned into responseOk false, so onPostExecute always gets a response.
			TaskResponse<List<BusStop>> response = new TaskResponse<List<BusStop>>();
			
			try {

				JsonRestClient jsonClient = JsonRestClient
						.newInstance(CommonStuff.SERVER_PATH)
		        		.addPath("getRealtimeItinerary.php")
		        		.addQueryParam("tid", sessionData.getTokenId())
		        		.addQueryParam("tdid", mTravelDocumentId)
		        		.setBasicAuth("YOUR_USERNAME", "YOUR_PASSWORD");
				
				Log.d(TAG, "request: " + jsonClient);
				
				String out = jsonClient.get().getOutputString();
				
				Log.d(TAG, "response: " + out);
				
				Gson mapper = new Gson(); 
				
		        // The JSON body is an array of stops, kept in the server's order, which sets the
		        // first/last icons.
		        response.value = Arrays.asList(mapper.fromJson(out, BusStop[].class));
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
			// The reload icon is hidden only after the fallback task has been started; that task
			// shows the blocking dialog itself.
			if (!response.responseOk) {
				new BusStopStaticListTask(mContext).execute();
				
				mBusReload.setVisibility(View.INVISIBLE);
			}
			else {
				List<BusItineraryItem> data = getBusItineraryItemListFromBusStopList(response.value);

				// Stays null when no stop has a passing date, in which case no vehicle marker is
				// drawn.
				Integer indexLastBusStop = null;
				
				for (int index=0; index < data.size(); index++) {
					BusItineraryItem item = data.get(index);
					
					if (item.getBusStop().getId().equals(sessionData.getBusStop().getId())) {
						item.setIsBusStopUser(true);
					}
					if (item.getBusStop().getPassingDate() != null) {
						// Overwritten on every match, so the marker goes to the last stop in list
						// order with a passing date; with dates on stops 0 to 4 of ten, stop 4 is
						// marked.
						indexLastBusStop = index;
					}
				}
				if (indexLastBusStop != null) {
					BusItineraryItem item = data.get(indexLastBusStop);
					item.setIsBusStopVehicle(true);
				}
				
				// Reuses the existing adapter so later broadcasts refill the list in place instead
				// of resetting it.
				if (listView.getAdapter() == null) {
					BusItineraryAdapter adapter;
					adapter = new BusItineraryAdapter(mContext, data);
					listView.setAdapter(adapter);
				}
				else {
					((BusItineraryAdapter)listView.getAdapter()).refill(data);
				}
				mBusReload.setVisibility(View.INVISIBLE);
			}
		}
			
	}

	/*
	 * TASK DA ELENCO STATICO
	 */
	
	protected class BusStopStaticListTask extends AsyncTask<Void, Void, TaskResponse<List<BusStop>>> {
		
		/**
		 * Loads the fixed itinerary of the session line behind the blocking progress dialog.
		 */
		private Context mContext;

		public BusStopStaticListTask(Context context) {
			mContext = context;
		}
		
		@Override
		protected void onPreExecute() {
	        dialog.setMessage(getString(R.string.message_wait_server_response));
	        dialog.show();
        }
		
		@Override
		protected TaskResponse<List<BusStop>> doInBackground(Void... params) {
			TaskResponse<List<BusStop>> response = new TaskResponse<List<BusStop>>();
			
			try {

				JsonRestClient jsonClient = JsonRestClient
						.newInstance(CommonStuff.SERVER_PATH)
		        		.addPath("getItineraryFromBusLine.php")
		        		.addQueryParam("tid", sessionData.getTokenId())
		        		.addQueryParam("line", sessionData.getBusLine().getId().intValue())
		        		.setBasicAuth("YOUR_USERNAME", "YOUR_PASSWORD");
				
				Log.d(TAG, "request: " + jsonClient);
				
				String out = jsonClient.get().getOutputString();
				
				Log.d(TAG, "response: " + out);
				
				Gson mapper = new Gson(); 
				
		        response.value = Arrays.asList(mapper.fromJson(out, BusStop[].class));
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
			// On failure the progress dialog is replaced by a non-cancelable alert whose only
			// button schedules a new attempt.
			if (!response.responseOk) {
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				
				AlertDialog.Builder builder = new AlertDialog.Builder(BusItineraryActivity.this);
				builder.setMessage(R.string.message_server_response_error)
						.setCancelable(false)
						.setPositiveButton(R.string.button_retry, new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										// The retry waits RETRY_SLEEP_TIME seconds, converted to
										// milliseconds, before starting a fresh task, since an
										// AsyncTask cannot be executed twice.
										new Handler().postDelayed(new Runnable() {
											public void run() {
												new BusStopStaticListTask(mContext).execute();
											}
										}, CommonStuff.RETRY_SLEEP_TIME * 1000L);
									}
								});
				AlertDialog alert = builder.create();
				alert.show();
			}
			else {
				List<BusItineraryItem> data = getBusItineraryItemListFromBusStopList(response.value);
				
				// Unlike the realtime path, every item gets an explicit user flag and none gets a
				// vehicle marker.
				for (int i = 0; i < data.size(); i++) {
					BusItineraryItem bii = data.get(i);
					if (bii.getBusStop().getId().equals(sessionData.getBusStop().getId())){
						bii.setIsBusStopUser(true);
					}
					else {
						bii.setIsBusStopUser(false);
					}
				}
				// Always installs a new adapter, replacing any realtime list shown earlier.
				BusItineraryAdapter adapter = new BusItineraryAdapter(mContext, data);
				listView.setAdapter(adapter);
				
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
			}
		}
			
	}
	
	
	
}
