/*
 * Covers push handling in two steps. A data message handed to the messaging service becomes a
 * system notification whose tap intent leads through the login screen to the notification center.
 * A new messaging token is stored and then reported to the server at the next login. Notifications
 * are read from the shadow NotificationManager and from the pending intent's saved intent. The
 * token test checks the server side through the Send_Successfully value of the first listed
 * notification, before and after the token exists.
 */
package gps.toanthangtracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;
import com.google.firebase.messaging.RemoteMessage;

import gps.toanthangtracking.Entity.NotificationCenter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class PushTest extends AppTest {

    private static MyFirebaseService service() {
        // Each call builds and creates a fresh service instance; the tests call its callbacks
        // directly instead of going through the messaging library.
        return Robolectric.buildService(MyFirebaseService.class).create().get();
    }

    private static MainActivity logInFrom(Intent intent) {
        LoginActivity login = startLogin(intent).get();
        typeLogin(login, "demo", "123456", false);
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        // Starts MainActivity with the very intent LoginActivity launched, so any extras it passed
        // on reach the main screen.
        return Robolectric.buildActivity(MainActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
    }

    private static Fragment shown(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.fmContent);
    }

    /** Opens the notification center from the drawer and returns the first notification it lists. */
    private static NotificationCenter firstListed(MainActivity main) {
        main.onNavigationItemSelected(((NavigationView) main.findViewById(R.id.nav_view)).getMenu()
                .findItem(R.id.nav_notification));
        // The fully qualified name separates the screen fragment from the entity class of the same
        // simple name imported above.
        waitFor(() -> shown(main) instanceof gps.toanthangtracking.NotificationCenter && shown(main).getView() != null);
        ListView lv = shown(main).getView().findViewById(R.id.lvNotificationCenter);
        waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 0);
        // The adapter's items are the entity NotificationCenter, not the fragment.
        return (NotificationCenter) lv.getAdapter().getItem(0);
    }

    @Test
    public void pushedMessageShowsANotificationThatOpensTheNotificationCenterAfterLogin() {
        service().onMessageReceived(new RemoteMessage.Builder("x").addData("title", "Vượt tốc độ")
                .addData("body", "Xe <b>29A-123.45</b> chạy 85 km/h").addData("notificationid", "5").build());
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is posted under the id taken from the "notificationid" data field, 5
        // here.
        Notification n = shadowOf(nm).getNotification(5);
        String channel = RuntimeEnvironment.getApplication().getString(R.string.project_id);
        // The channel id comes from the project_id string resource, and that channel is registered
        // with the manager.
        assertEquals(channel, n.getChannelId());
        assertNotNull(nm.getNotificationChannel(channel));
        assertEquals("Vượt tốc độ", shadowOf(n).getContentTitle());
        // The body's <b> tags are stripped, so the shown text is plain.
        assertEquals("Xe 29A-123.45 chạy 85 km/h", shadowOf(n).getContentText().toString());

        Intent opened = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(LoginActivity.class.getName(), opened.getComponent().getClassName());
        // The tap intent goes to the login screen first and carries the notification id as an
        // extra: 5 in the message, 5 in the intent.
        assertEquals(5, opened.getIntExtra("NOTIFICATION_ID", 0));
        MainActivity main = logInFrom(opened);
        waitFor(() -> shown(main) != null && shown(main).getView() != null
                && ((ListView) shown(main).getView().findViewById(R.id.lvNotificationCenter)).getAdapter() != null);
        // After logging in from that intent, MainActivity shows the notification center rather
        // than any other screen.
        assertEquals(gps.toanthangtracking.NotificationCenter.class, shown(main).getClass());
        // FLAG_UPDATE_CURRENT alone is refused from target 31 on; Robolectric does not enforce that rule
        assertTrue(RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion < Build.VERSION_CODES.S);
    }

    @Test
    public void newTokenIsKeptAndTheNextLoginRegistersItWithTheServer() {
        // before any token, the server has no device to push the user's notifications to
        assertEquals(0, firstListed(loginAsDemo()).getSend_Successfully());

        // The token string is arbitrary; what matters is that it is saved both in preferences and
        // in Common.
        service().onNewToken("device-token-1");
        assertEquals("device-token-1", RuntimeEnvironment.getApplication().getSharedPreferences("userdata", 0)
                .getString("Firebase_Client_Token_Pref", ""));
        assertEquals("device-token-1", Common.Firebase_Client_Token);

        // With the token stored, the next login leads the server to report the notification as
        // sent, 1 instead of 0.
        assertEquals(1, firstListed(loginAsDemo()).getSend_Successfully());
    }
}
