/*
 * Turns a vehicle's waiting time in minutes into localized text: over CommonStuff.MAX_WAITING_TIME
 * shows the capped message, then plural minutes, singular minute, arrived at zero.
 */
package com.obrifen.atm.util;

import android.content.Context;

import com.obrifen.atm.R;
import com.obrifen.atm.common.CommonStuff;

public class MessageUtil {

	public static String getWaitingTimeMessage(Context ctx, long waitingTimeInMinutes){
		String msg;
		// The cap is checked first, so any value above it shows the maximum rather than its own
		// count.
		if (waitingTimeInMinutes > CommonStuff.MAX_WAITING_TIME) {
			msg = String.format(ctx.getString(R.string.message_vehicle_will_arrive_max_minutes), CommonStuff.MAX_WAITING_TIME);
		} else if (waitingTimeInMinutes > 1) {
			msg = String.format(ctx.getString(R.string.message_vehicle_will_arrive_minutes), waitingTimeInMinutes);
		} else if (waitingTimeInMinutes == 1) {
			msg = String.format(ctx.getString(R.string.message_vehicle_will_arrive_minute), waitingTimeInMinutes);
		} else if (waitingTimeInMinutes == 0) {
			msg = ctx.getString(R.string.message_vehicle_has_arrived);
		} else { // waitingTimeInMinutes < 0
			// Negative minutes yield an empty string rather than a message.
			msg = "";
		}

		return msg;
	}

}
