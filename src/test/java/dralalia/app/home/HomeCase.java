/*
 * Base class for the home-screen tests. It reaches the home fragment through the app's own launch
 * and keeps the activity, the fragment, the shadow of its web view and the web host in fields.
 * Subclasses must call `openHome` before any other helper, because every helper reads those
 * fields. Most readers idle the main looper first, so posted work has run before they look.
 */
package dralalia.app.home;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.CookieManager;

import androidx.fragment.app.Fragment;

import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWebView;

import app.data.RootDetector;
import dralalia.app.AppHarness;
import dralalia.app.R;
import dralalia.app.ui.activity.MainActivity;
import dralalia.app.ui.frag.home.HomeFragment;

/** The home screen reached as the app reaches it, with short ways to read what the page sees. */
abstract class HomeCase extends AppHarness {
    MainActivity activity;
    HomeFragment home;
    ShadowWebView web;
    String host;

    /**
     * Clears the starts queued during launch, so `started()` later returns only what a test
     * caused.
     */
    void openHome() throws Exception {
        activity = launchToHome(null);
        home = (HomeFragment) top(activity);
        idle();
        web = shadowOf(home.getWebView());
        // The host every expected URL is built from.
        host = RootDetector.INSTANCE.getWebUrl();
        shadowOf(app).clearNextStartedActivities();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    String url() {
        // Page loads and callbacks may be posted to the main looper, so that work runs before the
        // last URL is read.
        idle();
        return web.getLastLoadedUrl();
    }

    String cookies() {
        // A missing cookie comes back as the text `"null"`, which is what the tests compare
        // against for "no cookies".
        return String.valueOf(CookieManager.getInstance().getCookie(host));
    }

    View view(int id) {
        return activity.findViewById(id);
    }

    boolean formShown() {
        idle();
        // `isShown` is false when any parent is hidden, not only the input itself.
        return view(R.id.login_id_input).isShown();
    }

    void click(int id) {
        view(id).performClick();
    }

    Fragment dialog(String tag) {
        // Fragment transactions commit asynchronously, so the looper is idled before the tag is
        // looked up.
        idle();
        return activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    Intent started() {
        idle();
        return shadowOf(app).getNextStartedActivity();
    }

    /** Answers the last activity started for a result. */
    void answer(int code, Intent data) {
        // Takes the oldest start-for-result still queued on the activity. Callers clear the queue
        // first when older starts would get in the way.
        ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(asked.intent, code, data);
        idle();
    }
}
