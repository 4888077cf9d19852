/*
 * Robolectric tests for push handling: each message goes straight to a freshly created
 * FcmMessagingService. When the app's own package tops the task list set by onTop, the link
 * reaches the running home fragment and no notification is posted. Otherwise, and when there is no
 * task, a notification is posted whose tap intent relaunches MainActivity, so home loads the link.
 * The tests also cover an image push, token storage and a location update later read by
 * fn_location.
 */
package dralalia.app.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.util.Collections;

import dralalia.app.AppHarness;
import dralalia.app.service.FcmMessagingService;
import dralalia.app.ui.activity.MainActivity;
import dralalia.app.ui.frag.home.HomeFragment;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

@RunWith(RobolectricTestRunner.class)
public class PushTest extends AppHarness {
    private static final String LINK = "https://front.cafe.example/menu";

    private static HomeFragment home(MainActivity activity) {
        return (HomeFragment) top(activity);
    }

    private static String lastUrl(HomeFragment home) {
        return shadowOf(home.getWebView()).getLastLoadedUrl();
    }

    /** Puts an activity of the given package on top of the task list. */
    private void onTop(String pkg) {
        // Replaces the whole task list with one task whose top activity is pkg/.Main; the
        // service's foreground check reads this list.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(pkg, pkg + ".Main");
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
    }

    private void push(String link, String img) {
        // The builder takes the message's destination address; title, body, link and the optional
        // push_img go in as data.
        RemoteMessage.Builder b = new RemoteMessage.Builder("app@fcm.googleapis.com")
                .addData("title", "Hi").addData("body", "Sale").addData("link", link);
        if (img != null) b.addData("push_img", img);
        // A new service is created for each push, and onMessageReceived runs on the test thread.
        Robolectric.buildService(FcmMessagingService.class).create().get().onMessageReceived(b.build());
    }

    private NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void foregroundPushIsBroadcastAndHomeLoadsTheLink() throws Exception {
        HomeFragment home = home(launchToHome(null));
        onTop(app.getPackageName());
        push(LINK, null);
        // Gives the posted delivery time to reach the home fragment's web view.
        runFor(200);
        assertEquals(LINK, lastUrl(home));
        assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());
    }

    @Test
    public void backgroundPushPostsNotificationWhoseTapLoadsTheLink() throws Exception {
        // With no task at all, the push counts as background.
        push(LINK + "/old", null); // no task at all
        assertEquals(1, shadowOf(notifications()).getAllNotifications().size());
        onTop("com.other.app");
        push(LINK, null);
        Notification n = shadowOf(notifications()).getNotification(0);
        // Two pushes still leave one notification, and its tap carries the later link, not the
        // /old one.
        assertEquals(1, shadowOf(notifications()).getAllNotifications().size());
        assertEquals("dralalia_channel", n.getChannelId());
        assertNotNull(notifications().getNotificationChannel("dralalia_channel"));
        assertEquals("Hi", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Sale", n.extras.getString(Notification.EXTRA_TEXT));
        assertTrue((n.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        // the tap starts MainActivity with the latest message; home then loads its link
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals(LINK, lastUrl(home(launchToHome(tap))));
    }

    @Test
    public void backgroundPushWithImageShowsTheBigPicture() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // An 8x8 PNG for the mock server to serve; PNG ignores the quality value 100.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        try (MockWebServer server = new MockWebServer()) {
            server.enqueue(new MockResponse().setHeader("Content-Type", "image/png")
                    .setBody(new Buffer().write(png.toByteArray())));
            server.start();
            onTop("com.other.app");
            push(LINK, server.url("/p.png").toString());
            // Polls up to 50 times for 100 ms (5 s in all), stopping once a notification appears,
            // since the image is fetched off the main thread.
            for (int i = 0; i < 50 && shadowOf(notifications()).getAllNotifications().isEmpty(); i++) runFor(100);
        }
        Notification n = shadowOf(notifications()).getNotification(0);
        assertEquals("Hi", n.extras.getString(Notification.EXTRA_TITLE));
        // Either picture key is accepted.
        assertTrue(n.extras.containsKey(Notification.EXTRA_PICTURE) || n.extras.containsKey(Notification.EXTRA_PICTURE_ICON));
    }

    @Test
    public void newTokenIsStoredInTheAppPreferences() {
        Robolectric.buildService(FcmMessagingService.class).create().get().onNewToken("tok-1");
        // The token is read straight from the DRALALIA_APP_PREF file under FCM_TOKEN.
        assertEquals("tok-1", app.getSharedPreferences("DRALALIA_APP_PREF", Context.MODE_PRIVATE).getString("FCM_TOKEN", ""));
    }

    @Test
    public void locationUpdateIsStoredAndReadByFnLocation() throws Exception {
        // Permission is granted before launch so that home can register for location updates.
        grantAll(app, Manifest.permission.ACCESS_FINE_LOCATION);
        HomeFragment home = home(launchToHome(null));
        Location loc = new Location(LocationManager.GPS_PROVIDER);
        loc.setLatitude(37.5);
        loc.setLongitude(127.25);
        // The simulated fix is delivered to registered listeners, stored, and later returned by
        // fn_location as cb(37.5,127.25).
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(loc);
        runFor(100);
        home.getJsBridge().fn_location("{\"callback\":\"cb\"}");
        runFor(100);
        assertEquals("javascript:cb(37.5,127.25)", lastUrl(home));
    }
}
