/*
 * Relays an alarm broadcast to an activity: BOOT_COMPLETED goes to BootAlarm and any other action
 * goes to Alarm, both carrying alarm_id (0 when absent). NEW_TASK is needed because a receiver's
 * context has no task of its own.
 */
package com.selmeria.studys;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Target of the note alarms: opens Alarm with the note's alarm_id. After a reboot
 * (BOOT_COMPLETED) it opens BootAlarm, which arms the future notes again.
 */
public class AlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Intent i = new Intent(context, Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction()) ? BootAlarm.class : Alarm.class);
		i.putExtra("alarm_id", intent.getLongExtra("alarm_id", 0));
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(i);
	}
}
