/*
 * Posts a daily recipe reminder when the repeating alarm broadcast arrives. onReceive reads a
 * counter from the "pref" preferences. The first delivery only records that counter. Every later
 * delivery registers the notification channel, picks one of two message groups at random, picks a
 * random message within that group, and shows it with a tap action that opens HomeActivity. The
 * channel id used in createNotificationChannel must match the one given to the builder, so both
 * must change together.
 */
package com.melvonex.kitchenbook;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.dalnetra.library.HomeActivity;
import com.dalnetra.library.R;

import java.util.ArrayList;
import java.util.Random;

public class AlarmReceiver extends BroadcastReceiver {



    private static final String DEBUG_TAG = "AlarmReceiver";


    /**
     * Registers the "recipe_app" channel on API 26 and later, where a notification posted to an
     * unregistered channel is not shown. Calling it on every alarm is harmless, because creating
     * an existing channel only updates its name and description.
     */
    private void createNotificationChannel(Context context) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            NotificationChannel channel = new NotificationChannel("recipe_app", "Recipe Notification", NotificationManager.IMPORTANCE_DEFAULT);

            channel.setDescription("Recipe notification for you");

            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);

            notificationManager.createNotificationChannel(channel);

        }

    }

    @Override
    public void onReceive(Context context, Intent intent) {

        // Mode 0 is Context.MODE_PRIVATE. BootReceiver and the community screen also read this
        // "pref" file.
        SharedPreferences mp=context.getSharedPreferences("pref", 0);

        int notistatus = mp.getInt("notistatus", 0);


        // The first alarm only marks the status; notifications start from the next one
        if(notistatus==0)

        {
            SharedPreferences.Editor md=context.getSharedPreferences("pref", 0).edit();

            md.putInt("notistatus", 1);

            // commit writes synchronously, so the flag is on disk before the receiver returns.
            // Nothing here resets it, so after the first alarm every delivery takes the else
            // branch.
            md.commit();

        }
        else

        {




            createNotificationChannel(context);


            int min = 0;

            int max = 1;


            Random random = new Random();


            // With min 0 and max 1 this is nextInt(2) + 0, so n is 0 or 1 with about equal odds
            // and selects the message group.
            int n = random.nextInt(max - min + 1) + min;

            if(n==0)

            {

                ArrayList<String> notilist=new ArrayList<String>();

                notilist.add(context.getString(R.string.message0));


                notilist.add(context.getString(R.string.message1));
                notilist.add(context.getString(R.string.message2));
                notilist.add(context.getString(R.string.message3));



                min = 0;

                max = notilist.size()-1;


                Random notirandom = new Random();

                // max is size minus 1, so with four messages this is nextInt(4), giving an index
                // from 0 to 3 that is always valid for notilist.
                int notipos = notirandom.nextInt(max - min + 1) + min;


                Intent notificationIntent = new Intent(context, HomeActivity.class);

                notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                // The extra's value differs per branch ("todayspecial" here, "kitchenstories"
                // below), so it records which group the notification came from.
                notificationIntent.putExtra("todayspecial","todayspecial");



                // Both branches use request code 0 with the same target, so they share one
                // PendingIntent. FLAG_UPDATE_CURRENT swaps in the latest extra, and a mutability
                // flag such as FLAG_IMMUTABLE is required when targeting API 31 or later.
                PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);


                NotificationCompat.Builder builder =
                        new NotificationCompat.Builder(context,"recipe_app");

                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                    builder.setSmallIcon(R.drawable.ic_restaurant_black_24dp);
                    builder.setColor(context.getResources().getColor(R.color.material_drawer_primary));

                } else {

                    builder.setSmallIcon(R.drawable.ic_restaurant_black_24dp);

                }



                Bitmap bm = BitmapFactory.decodeResource(context.getResources(),R.mipmap.ic_launcher);

                builder.setLargeIcon(bm);


                // setPriority only governs devices below API 26; on newer ones the channel's
                // default importance applies.
                builder.setContentTitle(context.getString(R.string.title0))
                        .setStyle(new NotificationCompat.BigTextStyle()
                                .bigText(notilist.get(notipos)))
                        .setContentIntent(contentIntent)
                        .setPriority(NotificationCompat.PRIORITY_DEFAULT);


                builder.setAutoCancel(true);



                NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(context);

                // Both branches use notification id 0, so a new reminder replaces any earlier one
                // still on display instead of stacking.
                notificationManagerCompat.notify(0, builder.build());


            }
            else

            {


                ArrayList<String> notilist=new ArrayList<String>();


                notilist.add(context.getString(R.string.message4));
                notilist.add(context.getString(R.string.message5));
                notilist.add(context.getString(R.string.message6));
                notilist.add(context.getString(R.string.message7));





                min = 0;

                max = notilist.size()-1;


                Random notirandom = new Random();

                int notipos = notirandom.nextInt(max - min + 1) + min;


                Intent notificationIntent = new Intent(context, HomeActivity.class);

                notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                notificationIntent.putExtra("todayspecial","kitchenstories");



                PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);


                NotificationCompat.Builder builder =
                        new NotificationCompat.Builder(context,"recipe_app");

                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                    builder.setSmallIcon(R.drawable.ic_restaurant_black_24dp);
                    builder.setColor(context.getResources().getColor(R.color.material_drawer_primary));

                } else {

                    builder.setSmallIcon(R.drawable.ic_restaurant_black_24dp);

                }



                Bitmap bm = BitmapFactory.decodeResource(context.getResources(),R.mipmap.ic_launcher);

                builder.setLargeIcon(bm);


                // Same builder steps as the first branch, differing only in the title string, the
                // message group and the extra value.
                builder.setContentTitle(context.getString(R.string.title1))
                        .setStyle(new NotificationCompat.BigTextStyle()
                                .bigText(notilist.get(notipos)))
                        .setContentIntent(contentIntent)
                        .setPriority(NotificationCompat.PRIORITY_DEFAULT);


                builder.setAutoCancel(true);



                NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(context);

                notificationManagerCompat.notify(0, builder.build());








            }


        }

    }

}
