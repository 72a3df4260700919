/*
 * Turns Firebase Cloud Messaging events into local effects. onMessageReceived passes the message's
 * data map to sendNotification, which reads the "title", "body" and "notificationid" keys and
 * posts a system notification that opens LoginActivity when tapped. onNewToken stores each new
 * registration token in the "userdata" preferences and also in Common.Firebase_Client_Token.
 */
package gps.toanthangtracking;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public class MyFirebaseService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseService";
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Only the data payload is read; any notification payload in the message is not used here.
        sendNotification(remoteMessage.getData());
    }

    @Override
    public void onNewToken(String token) {
        Log.d(TAG, "Refreshed token");
        sendRegistrationToServer(token);
    }

    //lưu token vào điện thoại
    private void sendRegistrationToServer(String token) {
        try
        {
            SharedPreferences sharedPref = this.getSharedPreferences("userdata", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putString("Firebase_Client_Token_Pref", token);
            // commit() writes synchronously, so the token is on disk before the static copy below
            // is set.
            editor.commit();
            Common.Firebase_Client_Token = token;

        }catch (Exception ex){}

    }

    /**
     * FLAG_ACTIVITY_CLEAR_TOP means that if LoginActivity is already in the task, the activities
     * above it are closed rather than a second copy being stacked.
     */
    private Intent createIntent(String action, int notificationid, String name){
        Intent intent = new Intent(this, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setAction(action);
        intent.putExtra("NOTIFICATION_ID", notificationid);
        intent.putExtra("NAME", name);
        return intent;
    }

    private void sendNotification(Map<String, String> data) {
        try
        {
            //lấy thông tin từ data json
            String title = data.get("title");
            String body = data.get("body");
            // A missing or non-numeric "notificationid" makes parseInt throw
            // NumberFormatException; the catch below then drops the message and no notification is
            // shown.
            int notificationid = Integer.parseInt(data.get("notificationid"));

            //tạo thông báo
            Intent intent = new Intent(this, LoginActivity.class);
            intent.putExtra("NOTIFICATION_ID", notificationid);
            // Request code 0 with FLAG_UPDATE_CURRENT makes every notification share one
            // PendingIntent, whose NOTIFICATION_ID extra is replaced by the latest message's
            // value.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            // The channel id comes from the project_id string resource; the same id is registered
            // below on Oreo and later.
            String channelId = getString(R.string.project_id);
            Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            NotificationCompat.Builder notificationBuilder =
                    new NotificationCompat.Builder(this, channelId)
                            .setContentTitle(title)
                            .setContentText(Html.fromHtml(body))
                            .setStyle(new NotificationCompat.BigTextStyle().bigText(Html.fromHtml(body)))
                            .setAutoCancel(true)
                            .setSound(defaultSoundUri)
                            .setContentIntent(pendingIntent)
                            .setDefaults(Notification.DEFAULT_ALL)
                            .setPriority(4);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                notificationBuilder.setSmallIcon(R.drawable.notification_icon_vnscongnghe);
            } else {
                notificationBuilder.setSmallIcon(R.drawable.notification_icon_vnscongnghe);
            }

            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            // Since android Oreo notification channel is needed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // On Oreo and later, a notification posted to an unregistered channel is not
                // shown, so the channel is created before notify. Re-creating an existing channel
                // leaves its settings unchanged.
                NotificationChannel channel = new NotificationChannel(channelId,
                        "Channel human readable title",
                        NotificationManager.IMPORTANCE_DEFAULT);
                notificationManager.createNotificationChannel(channel);
            }

            // Using the message's id as the notification id means a later message with the same id
            // replaces the earlier notification instead of adding a second one.
            notificationManager.notify(notificationid, notificationBuilder.build());

        }catch (Exception ex){
            // Any failure while building or posting is printed, and that message produces no
            // notification.
            ex.printStackTrace();
        }

    }
}
