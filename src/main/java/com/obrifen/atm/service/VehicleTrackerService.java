/*
 * Fetches arrival times for the selected bus stop from the server, stores them in SessionData, and
 * picks the best vehicle for a line from the stored times. AlarmReceiver starts onHandleIntent
 * while holding a wake lock, and every exit path hands the intent back through
 * completeWakefulIntent so that lock is released. Each fetch ends by broadcasting
 * VEHICLE_TRACKER_UPDATE. Listeners can then call getBestTimeBusStop on the refreshed list.
 */
package com.obrifen.atm.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.obrifen.atm.common.CommonStuff;
import com.obrifen.atm.common.SessionData;
import com.obrifen.atm.model.TimeBusStop;
import com.obrifen.atm.restclient.JsonRestClient;
import com.obrifen.atm.util.BusLineUtil;
import com.obrifen.atm.util.DateUtil;
import com.obrifen.atm.util.JSonUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class VehicleTrackerService extends IntentService {
	
	private static String TAG = VehicleTrackerService.class.getName();
	public static String VEHICLE_TRACKER_UPDATE = "com.obrifen.atm.broadcast.VEHICLE_TRACKER_UPDATE";
	/**
	 * Static so it spans service instances; it is set while a fetch runs, so overlapping ticks are
	 * dropped.
	 */
	private static final AtomicBoolean inProgress = new AtomicBoolean(false);
	
	/**
	 * A constructor is required, and must call the super IntentService(String)
	 * constructor with a name for the worker thread.
	 */
	public VehicleTrackerService() {
		super("TracciaVeicoli");
	}

    @Override
    protected void onHandleIntent(Intent workIntent) {
    	// A tick that arrives while a fetch is marked in progress is released at once without
    	// another request.
    	if (inProgress.get()){
    		AlarmReceiver.completeWakefulIntent(workIntent);
    		return;
    	}
    	SessionData sessionData = SessionData.getInstance(this);
    	// Both a bus stop and its code are needed to build the query.
    	if (sessionData.getBusStop()==null || sessionData.getBusStop().getCode()==null){
    		AlarmReceiver.completeWakefulIntent(workIntent);
    		return;
    	}
    	try {
    		inProgress.set(true);
    		JsonRestClient jsonClient = JsonRestClient
					    				.newInstance(CommonStuff.SERVER_PATH)
					      				.addPath("getTimeBusStop.php")
					    				.addQueryParam("id",sessionData.getBusStop().getId().intValue())
					      				.addQueryParam("code",sessionData.getBusStop().getCode())
					        			.setBasicAuth("USERNAME_PLACEHOLDER", "PASSWORD_PLACEHOLDER");
    		Log.d(TAG,"request: "+jsonClient);
            String response = jsonClient.get().getOutputString();
            Log.d(TAG,"response: "+response);
        	// A reply that is not a non-empty array, as judged by JSonUtil, clears the stored list
        	// instead of keeping stale times.
        	if (JSonUtil.isNotEmptyArray(response)){
        		TimeBusStop timeBusStopArray[] = new Gson().fromJson(response, TimeBusStop[].class);
        		sessionData.setTimeBusStopList(Arrays.asList(timeBusStopArray));
        	} else {
        		sessionData.setTimeBusStopList(new ArrayList<TimeBusStop>());
        	}
        } catch (Exception e) {
        	Log.e(TAG,"errore nella comunicazione con il server",e);
        	// On any error the list is also cleared, so listeners do not see times left over from
        	// an earlier round.
        	sessionData.setTimeBusStopList(new ArrayList<TimeBusStop>());
        } finally {
            // The broadcast is sent even after a failure, so listeners refresh once per fetch
            // attempt.
            Intent broadcastIntent = new Intent();
            broadcastIntent.setAction(VEHICLE_TRACKER_UPDATE);
        	sendBroadcast(broadcastIntent);
    		inProgress.set(false);
    		AlarmReceiver.completeWakefulIntent(workIntent);
        }
		
    }
    
    /**
     * Restituisce il veicolo migliore su cui salire in base alla fermata e alla linea scelta
     */
    public static TimeBusStop getBestTimeBusStop (Context ctx,String busLineNumber,boolean trackResult){
    	SessionData sessionData = SessionData.getInstance(ctx);
		List<TimeBusStop> timeBusStopList = sessionData.getTimeBusStopList();
		StringBuffer trackerLog = new StringBuffer();
		TimeBusStop selectedTimeBusStop = null;
		// Keeps the matching entry with the earliest time that is not before its timeNow. For
		// example, with timeNow 10:05 and matching times 10:00, 10:12 and 10:08, 10:00 is past and
		// 10:08 wins. A time equal to timeNow qualifies, and on ties the first entry found is
		// kept.
		for (TimeBusStop timeBusStop:timeBusStopList){
			if (BusLineUtil.lineNumberIsEqual(timeBusStop.getLineNumber(),busLineNumber)){
				// Matching lines are logged with a star and other lines with a dash, so the log
				// shows every candidate.
				trackerLog.append(String.format("* veicolo:%s, linea:%s,\n  tempo:%s\n",timeBusStop.getVehicleName(),timeBusStop.getLineNumber(),timeBusStop.getTime()));
				if (!DateUtil.str2date(timeBusStop.getTime()).before(DateUtil.str2date(timeBusStop.getTimeNow()))){
					if (selectedTimeBusStop==null || DateUtil.str2date(timeBusStop.getTime()).before(DateUtil.str2date(selectedTimeBusStop.getTime()))){
						selectedTimeBusStop = timeBusStop;
					}
				}
			} else {
				trackerLog.append(String.format("- veicolo:%s, linea:%s,\n  tempo:%s\n",timeBusStop.getVehicleName(),timeBusStop.getLineNumber(),timeBusStop.getTime()));
			}
		}
		if (selectedTimeBusStop!=null){
			trackerLog.append(String.format("\nVEICOLO SCELTO\n* veicolo:%s, linea:%s,\n  tempo:%s\n",selectedTimeBusStop.getVehicleName(),selectedTimeBusStop.getLineNumber(),selectedTimeBusStop.getTime()));
		}
		// The collected log is shown only when trackResult is true: as a toast in debug mode,
		// otherwise in the info log.
		if (trackResult){
			if (CommonStuff.DEBUG_MODE){
				Toast.makeText(ctx, trackerLog.toString(), Toast.LENGTH_LONG).show();
			} else {
				Log.i(TAG,trackerLog.toString());
			}
		}
		// Null when no matching entry has a time at or after its timeNow.
		return selectedTimeBusStop;
	}	
    
}
