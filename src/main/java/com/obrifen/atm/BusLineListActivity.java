/*
 * Lists the bus lines that serve the stop stored in SessionData, loaded once from the server when
 * the activity is created. After the list loads, and on every tracker broadcast while the activity
 * is resumed, updateLineList marks each line as incoming when VehicleTrackerService has a time
 * estimate for it. A failed load shows a blocking alert whose retry button starts a new task after
 * a delay. The task and the broadcast receiver share the activity's ListView, ProgressDialog and
 * sessionData.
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
import android.widget.ListView;

import com.google.gson.Gson;
import com.obrifen.atm.adapter.BusLineListAdapter;
import com.obrifen.atm.common.CommonStuff;
import com.obrifen.atm.common.SessionData;
import com.obrifen.atm.model.BusLine;
import com.obrifen.atm.model.TaskResponse;
import com.obrifen.atm.model.TimeBusStop;
import com.obrifen.atm.restclient.JsonRestClient;
import com.obrifen.atm.service.VehicleTrackerService;

import java.util.Arrays;
import java.util.List;

public class BusLineListActivity extends Activity {

	private String TAG = BusLineListActivity.class.getName();
	private ProgressDialog dialog;
	private ListView listView;
	private SessionData sessionData;
	/**
	 * Re-evaluates the incoming flags each time the tracker service announces new data.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			updateLineList();
		}
    };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_busline_list);
		
		// Show the Up button in the action bar.
		setupActionBar();
		
		dialog = new ProgressDialog(this);

		// Supplies the token and the selected stop used in the request.
		sessionData = SessionData.getInstance(this);
		
		// The list is fetched only here, so returning to this screen from another one shows the
		// lines already loaded.
		listView = (ListView) findViewById(R.id.busLineListView);
        
		(new BusLineListTask(this)).execute();
}

	private void updateLineList() {
		// A broadcast can arrive before the first load finishes; with no adapter yet there is
		// nothing to mark and the call does nothing.
		if (listView != null && listView.getAdapter() != null) {
			for (int i = 0; i < listView.getAdapter().getCount(); i++) {
				BusLine busLine = (BusLine) listView.getAdapter().getItem(i);
				// The flag passed here is false, unlike the itinerary screen which passes true.
				TimeBusStop selectedTimeBusStop = VehicleTrackerService.getBestTimeBusStop(this, busLine.getNumber(), false);
				// A line counts as incoming exactly when the service returns any estimate for its
				// number.
				if (selectedTimeBusStop != null) {
					busLine.setIncoming(true);
				}
				else {
					busLine.setIncoming(false);
				}
			}
			((BusLineListAdapter)listView.getAdapter()).refresh();
		}
	}
	
	@Override
	protected void onResume() {
        
        //register the receiver
        IntentFilter filter = new IntentFilter();
        filter.addAction(VehicleTrackerService.VEHICLE_TRACKER_UPDATE);
        // Registered only while resumed; onPause removes it, so the pair must stay balanced.
        registerReceiver(receiver, filter);
		
		super.onResume();
	}

	@Override
	protected void onPause() {

        // unregister the receiver
        unregisterReceiver(receiver);

		super.onPause();
	}

	/**
	 * Set up the {@link android.app.ActionBar}.
	 */
	private void setupActionBar() {
			getActionBar().setDisplayHomeAsUpEnabled(true);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.busline_list, menu);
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
	 * TASK
	 */
	
	protected class BusLineListTask extends AsyncTask<Void, Void, TaskResponse<List<BusLine>>> {
		
		private Context mContext;

		public BusLineListTask(Context context) {
			mContext = context;
		}
		
		@Override
		protected void onPreExecute() {
	        // The progress dialog stays up until onPostExecute dismisses it on either outcome.
	        dialog.setMessage(getString(R.string.message_wait_server_response));
	        dialog.show();
        }

		@Override
		protected TaskResponse<List<BusLine>> doInBackground(Void... params) {
			TaskResponse<List<BusLine>> response = new TaskResponse<List<BusLine>>();
			
			// Any exception in the request, parsing or list wrapping is turned into responseOk
			// false, so onPostExecute always receives a response.
			try {

				JsonRestClient jsonClient = JsonRestClient
						.newInstance(CommonStuff.SERVER_PATH)
		        		.addPath("getBusLineListFromBusStop.php")
		        		.addQueryParam("tid", sessionData.getTokenId())
		        		.addQueryParam("bs", sessionData.getBusStop().getId().intValue())
		        		.setBasicAuth("YOUR_USERNAME", "YOUR_PASSWORD");
				
				Log.d(TAG, "request: " + jsonClient);
				
				String out = jsonClient.get().getOutputString();
				
				Log.d(TAG, "response: " + out);
				
				Gson mapper = new Gson(); 
				
		        response.value = Arrays.asList(mapper.fromJson(out, BusLine[].class));
	        	response.responseOk = true;
		        
		    } catch (Exception e) {
		    	Log.e(TAG, "errore nella comunicazione con il server", e);
		    	response.responseOk = false;
		    	response.errorMessage = e.getMessage();
		    }
			
			return response;
		}
		
		@Override
		protected void onPostExecute(TaskResponse<List<BusLine>> response) {
			// The alert cannot be cancelled, so the user either retries or leaves by navigation.
			if (!response.responseOk) {
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				
				AlertDialog.Builder builder = new AlertDialog.Builder(BusLineListActivity.this);
				builder.setMessage(R.string.message_server_response_error)
						.setCancelable(false)
						.setPositiveButton(R.string.button_retry, new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										// Waits RETRY_SLEEP_TIME seconds before starting a fresh
										// task, since an AsyncTask instance runs only once.
										new Handler().postDelayed(new Runnable() {
											public void run() {
												new BusLineListTask(mContext).execute();
											}
										}, CommonStuff.RETRY_SLEEP_TIME * 1000L);
									}
								});
				AlertDialog alert = builder.create();
				alert.show();
			}
			else {
				// Each row is laid out with busline_item and backed by the parsed lines in server
				// order.
				BusLineListAdapter adapter = new BusLineListAdapter(mContext, R.layout.busline_item, response.value);
				listView.setAdapter(adapter);
				
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				
				// Marks incoming lines right away instead of waiting for the next tracker
				// broadcast.
				updateLineList();
			}
		}
			
	}

}
