/*
 * Posts an auto-cancelling notification each time the broadcast arrives; tapping it opens Slots2
 * on top of a back stack built from its declared parent activities.
 */
package com.tordeno.dev.slots2;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GoldLimitReacherReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

    	MakeNotification( context );
    }

    private void MakeNotification( Context context )
    {
        Notification.Builder mBuilder =
                new Notification.Builder( context );
        mBuilder.setSmallIcon( R.drawable.notificationicon );
        mBuilder.setContentTitle( context.getString( R.string.app_name ) );
        mBuilder.setContentText( "Your coin limit has been reached" );
        // Auto-cancel removes the notification once the user taps it.
        mBuilder.setAutoCancel( true );

        Intent resultIntent = new Intent( context, Slots2.class );

        TaskStackBuilder stackBuilder = TaskStackBuilder.create( context );
        // Adding the parent stack before Slots2 means Back from the opened activity walks up those
        // parents.
        stackBuilder.addParentStack( Slots2.class );

        stackBuilder.addNextIntent( resultIntent );
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent across broadcasts,
        // updating its extras instead of creating another.
        PendingIntent resultPendingIntent =
        		stackBuilder.getPendingIntent
                (
                        0,
                        PendingIntent.FLAG_UPDATE_CURRENT
                );
        mBuilder.setContentIntent(resultPendingIntent);
        // The fixed id 1 makes each new broadcast replace the previous notification rather than
        // adding another.
        NotificationManager mNotificationManager =
            (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        // notificationID allows you to update the notification later on.
        mNotificationManager.notify( 1, mBuilder.build() );
    }

}
