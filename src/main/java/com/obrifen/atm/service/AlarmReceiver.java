/*
 * Drives periodic vehicle tracking. setAlarm schedules a repeating wakeup broadcast back to this
 * receiver, and each delivery starts VehicleTrackerService under a wake lock, but only while
 * SessionData holds a selected bus stop.
 */
package com.obrifen.atm.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;

import com.obrifen.atm.common.CommonStuff;
import com.obrifen.atm.common.SessionData;

public class AlarmReceiver extends WakefulBroadcastReceiver {

	private AlarmManager alarmMgr;
	private PendingIntent alarmIntent;

	@Override
    public void onReceive(Context context, Intent intent) {
		Intent service = new Intent(context, VehicleTrackerService.class);
    	SessionData sessionData = SessionData.getInstance(context);
    	// Without a bus stop nothing is started, so no wake lock is taken for that tick.
    	if (sessionData.getBusStop()!=null){
            startWakefulService(context, service);
    		Log.i("ALARM START","ALARM START");
    	}
    }

    public void setAlarm(Context context) {
        alarmMgr = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, AlarmReceiver.class);
        alarmIntent = PendingIntent.getBroadcast(context, 0, intent, 0);

        // Repeat every 45 seconds, starting now
        alarmMgr.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime(),
                CommonStuff.ALARM_INTERVAL, alarmIntent);
    }

    /**
     * alarmMgr and alarmIntent are instance fields, so this cancels only on the same object that
     * ran setAlarm; on any other instance it does nothing.
     */
    public void cancelAlarm(Context context) {
        // If the alarm has been set, cancel it.
        if (alarmMgr!= null) {
            alarmMgr.cancel(alarmIntent);
        }
    }
}
