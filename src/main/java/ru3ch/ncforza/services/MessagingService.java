/*
 * Turns each incoming Firebase message into a system notification that opens MainActivity when
 * tapped. sendNotification copies an optional news data value into the launch intent and builds
 * the title and text from the message's notification part. It posts the notification under an id
 * taken from the current time, and on Android 8 and later it first registers the channel the
 * builder names.
 */
package ru3ch.ncforza.services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import ru3ch.ncforza.MainActivity;
import ru3ch.ncforza.R;

public class MessagingService extends FirebaseMessagingService {

    /**
     * The id is the day, hour, minute and second as digits. On the 5th at 14:07:09 that is
     * 05140709, parsed as 5140709, and the largest, 31235959, fits in an int.
     */
    private int generateNotificationId() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("ddHHmmss", Locale.US);
        return Integer.parseInt(dateFormat.format(new Date()));
    }

    // Metod koji se poziva pri dolasku poruke. Rukovanje
    // porukom je u posebnom metodu.
    @Override
    public void onMessageReceived(RemoteMessage message) {
        handleMessage(message);
    }

    private void handleMessage(RemoteMessage message) {
        Log.d("---- dbg ----", "handling message - sending notification");
        sendNotification(message);
    }

    private void sendNotification(RemoteMessage message) {
        Intent intent =
                new Intent(this, MainActivity.class);
        // If MainActivity is already in the task, the activities above it are cleared and that
        // instance gets the intent through onNewIntent instead of being recreated.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        Map<String, String> data = message.getData();
        if (data.containsKey("news")) {
            intent.putExtra("news", data.get("news"));
        }

        int notificationId = generateNotificationId();

        // The notification id as request code gives each notification its own PendingIntent, so a
        // later one does not reuse earlier extras. One-shot lets it fire once.
        PendingIntent pendingIntent = PendingIntent.getActivity(
                this,
                notificationId,
                intent,
                PendingIntent.FLAG_ONE_SHOT);

        // Podrska za Android 8.
        String channelId    = getString(R.string.notification_channel_id);
        String channelName  = getString(R.string.notification_channel_name);

        Uri defaultSound    = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // A push with data alone has no notification part, so no title or text.
        RemoteMessage.Notification notification = message.getNotification();
        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(this, channelId)
                    .setSmallIcon(R.drawable.ic_stat_ic_notification)
                    .setContentTitle(notification != null ? notification.getTitle() : null)
                    .setContentText(notification != null ? notification.getBody() : null)
                    .setAutoCancel(true)
                    .setSound(defaultSound)
                    .setColor(ContextCompat.getColor(
                            this.getApplicationContext(),
                            R.color.notification_color))
                    .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Na 8 i visim verzijama mora da se kreira NotificationChannel objekat.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel =
                    new NotificationChannel(
                            channelId,
                            channelName,
                            NotificationManager.IMPORTANCE_HIGH);
            // Creating a channel whose id already exists does not reset it, so this can run on
            // every message.
            notificationManager.createNotificationChannel(notificationChannel);
        }

        notificationManager.notify(notificationId, builder.build());
    }
}
