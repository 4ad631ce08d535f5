/*
 * Schedules the daily alarm that drives AlarmReceiver. It does this on every broadcast this
 * receiver gets, without checking the intent's action.
 */
package com.melvonex.kitchenbook;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public class BootReceiver extends BroadcastReceiver {

    private static final String TAG = "BootReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {

        turnonalarm(context);

    }


    public void turnonalarm(Context context)

    {

        SharedPreferences mp= context.getSharedPreferences("pref",  0);

        // The settings toggle stores "notification2": 0 while notifications are on.
        int notificationstatus=mp.getInt("notification2",2);

        // A missing key reads as 2, so no alarm is set until the toggle has been saved.
        if(notificationstatus==0)

        {



            java.util.Calendar calendar = java.util.Calendar.getInstance();

            calendar.set(java.util.Calendar.HOUR_OF_DAY, 8);

            calendar.set(java.util.Calendar.MINUTE, 15);

            // Only hour and minute are set, so seconds keep their current value. At 09:00 the
            // 08:15 slot has passed, and the first alarm moves to tomorrow.
            if (calendar.getTimeInMillis() <= System.currentTimeMillis())
                calendar.add(java.util.Calendar.DAY_OF_YEAR, 1);



            Intent myIntent = new Intent(context, AlarmReceiver.class);

            // Request code 100 with the same intent matches any existing alarm, so rescheduling
            // replaces it rather than adding a second one.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context,100,myIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

            alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP,calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);



        }

    }

}
