package dralalia.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.gun0912.tedpermission.provider.TedPermissionProvider;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import app.data.RootDetector;
import dralalia.app.ui.activity.MainActivity;
import push.PushHolder;
import standin.ApiServer;

/**
 * Starts the app the way Android would under Robolectric, against the stand-in API server, and
 * lets its main looper and network answers run. Tests extend it; the start uses its helpers.
 */
public abstract class AppHarness {
    protected Application app;

    static {
        // before anything of the app's is loaded, so ServerConfig takes this machine's server
        try {
            ApiServer.start();
        } catch (Exception e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    /** Robolectric makes a new Application per test; the app's statics still point at the last one. */
    @Before
    public void resetApp() throws Exception {
        ApiServer.start();
        app = RuntimeEnvironment.getApplication();
        RootDetector.INSTANCE.setPrefs(app.getSharedPreferences("DRALALIA_APP_PREF", Context.MODE_PRIVATE));
        PushHolder.Companion.getDataHolder().setPushData(null);
        // Android starts the permission library's provider with the app; Robolectric starts none
        Robolectric.setupContentProvider(TedPermissionProvider.class);
    }

    protected static void grantAll(Application app, String... permissions) {
        shadowOf(app).grantPermissions(permissions);
    }

    /** Launches MainActivity with the intent (or the launcher's) and lets the splash fetch system info. */
    public static MainActivity launch(Intent intent) throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class,
                intent == null ? new Intent(app, MainActivity.class) : intent).setup().get();
        runFor(1000);
        return activity;
    }

    /** Launches the app as on a later start (no first-run panel) and waits for the home screen. */
    public static MainActivity launchToHome(Intent intent) throws InterruptedException {
        RootDetector.INSTANCE.getPrefs().edit().putString("FIRST_TIME_LAUNCH_FLAG", "N").commit();
        MainActivity activity = launch(intent);
        runFor(3200);
        return activity;
    }

    public static Fragment top(FragmentActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** Robolectric starts no activity by itself: runs the ones the app asked for, such as the permission screen. */
    public static void runStartedActivities(Application app) throws Exception {
        Intent next;
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            if (next.getComponent() != null && next.getComponent().getPackageName().equals(app.getPackageName())) {
                Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                Robolectric.buildActivity(type, next).setup();
                runFor(200);
            }
        }
    }

    /**
     * Lets the main looper run for the given time, in real time too, so network answers and delays
     * arrive however busy the machine is.
     */
    public static void runFor(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        for (long run = 0; run < millis || System.currentTimeMillis() < end; run += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
    }
}
