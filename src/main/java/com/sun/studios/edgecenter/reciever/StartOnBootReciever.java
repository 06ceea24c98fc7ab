/*
 * Reacts to whatever broadcast it is registered for, without checking the action. It schedules a
 * one-shot alarm that starts onTouchService about one second later. ELAPSED_REALTIME counts time
 * since boot and does not wake a sleeping device, so the start can be delayed until the device is
 * awake.
 */
package com.sun.studios.edgecenter.reciever;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.sun.studios.edgecenter.service.onTouchService;

public class StartOnBootReciever extends BroadcastReceiver {
	public static final String START_ON_BOOT = "start on boot";
	@Override
	public void onReceive(Context context, Intent intent) {
		
		Intent alarmIntent = new Intent(context, onTouchService.class);
		PendingIntent pending = PendingIntent.getService(context.getApplicationContext(), 1, alarmIntent, PendingIntent.FLAG_ONE_SHOT);
		AlarmManager alarm = (AlarmManager)context.getApplicationContext().getSystemService(Context.ALARM_SERVICE);
		alarm.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime()+1000, pending);
	}
}
