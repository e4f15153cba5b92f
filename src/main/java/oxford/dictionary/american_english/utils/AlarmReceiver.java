/*
 * Posts a word-of-the-day reminder when its broadcast arrives, but only while the notifications
 * switch stored in Session is on. Tapping the notification opens MainActivity on top of its parent
 * back stack, and the notification clears itself. Any failure while building or posting is printed
 * and dropped, so the receiver never throws.
 */
package oxford.dictionary.american_english.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.RequiresApi;

import oxford.dictionary.american_english.R;
import oxford.dictionary.american_english.view.MainActivity;

public class AlarmReceiver extends BroadcastReceiver {
    /**
     * Milliseconds used for each of the five steps of the vibrate pattern.
     */
    private static final int TIME_VIBRATE = 1000;

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onReceive(Context context, Intent intent) {
        // With the switch off, the broadcast is ignored.
        if (Session.getNotificationsSwitch(context)) {
            try {
                Intent notificationIntent = new Intent(context, MainActivity.class);
                // TaskStackBuilder places MainActivity's declared parent activities beneath it, so
                // Back from the opened screen follows that chain. Request code 0 with
                // FLAG_UPDATE_CURRENT reuses one PendingIntent and refreshes its extras on each
                // alarm.
                TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
                // Adds the back stack
                stackBuilder.addParentStack(MainActivity.class);
                // Adds the Intent to the top of the stack
                stackBuilder.addNextIntent(notificationIntent);
                // Gets a PendingIntent containing the entire back stack
                PendingIntent pendingIntent = stackBuilder.getPendingIntent(0,
                        PendingIntent.FLAG_UPDATE_CURRENT);
                Notification.Builder builder = new Notification.Builder(context);

                // The vibrate pattern is wait 1 s, then buzz 1 s, pause 1 s, buzz 1 s, pause 1 s.
                Notification notification = builder.setContentTitle("Word of the day")
                        .setContentText("Would you like to check word of the day now?")
                        .setTicker("New Message Alert!").setSmallIcon(R.mipmap.ic_launcher)
                        .setSound(Settings.System.DEFAULT_NOTIFICATION_URI).setDefaults(Notification.DEFAULT_SOUND)
                        .setVibrate(new long[]{
                                TIME_VIBRATE, TIME_VIBRATE, TIME_VIBRATE, TIME_VIBRATE, TIME_VIBRATE}).setAutoCancel(true)
                        .setContentIntent(pendingIntent).build();
                builder.getNotification().flags |= Notification.FLAG_AUTO_CANCEL;
                NotificationManager notificationmanager = (NotificationManager)
                        context.getSystemService(Context.NOTIFICATION_SERVICE);
                // The fixed id 0 means each new reminder replaces the one before it rather than
                // adding another.
                notificationmanager.notify(0, notification);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
