/*
 * Launches the app's main screen from the command line and prints what the screen shows. `main`
 * passes the program arguments to the JUnit test through the `app.start.args` system property,
 * joined by newlines. `start` builds the launch intent from those arguments, opens `MainActivity`
 * and prints the screen. If the start button is visible, it presses that button and prints the
 * screen again.
 */
package dralalia.app;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import dralalia.app.ui.activity.MainActivity;

/**
 * The start: launches the app (MainActivity) under Robolectric against the stand-in API server and
 * prints what the screen shows. Run through the README's start command, not by the test run.
 * Arguments: an optional deep link (dralalia://app/...) and push extras as name=value.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart extends AppHarness {

    /**
     * Runs this class through JUnit rather than a test task and prints each failure's trace. The
     * exit code is 0 only when the run succeeded, so a shell can check the outcome.
     */
    public static void main(String[] argv) {
        System.setProperty("app.start.args", String.join("\n", argv));
        Result result = JUnitCore.runClasses(AppStart.class);
        result.getFailures().forEach(f -> System.out.println("start failed: " + f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        // Grants every runtime permission the app asks for beforehand, so no permission prompt
        // stands between the launch and the printed screen.
        grantAll(app, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_CONTACTS, Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.POST_NOTIFICATIONS, Manifest.permission.READ_MEDIA_IMAGES);
        Intent intent = new Intent(app, MainActivity.class);
        // An empty or missing property splits to a single empty string, which matches neither
        // branch and so adds nothing to the intent.
        for (String arg : System.getProperty("app.start.args", "").split("\n")) {
            if (arg.matches("[a-zA-Z][a-zA-Z0-9+.-]*://.*")) {
                intent.setAction(Intent.ACTION_VIEW).setData(Uri.parse(arg));
            } else if (arg.contains("=")) {
                // Splits at the first `=` only, so `a=b=c` gives the extra name `a` the value
                // `b=c`.
                intent.putExtra(arg.substring(0, arg.indexOf('=')), arg.substring(arg.indexOf('=') + 1));
            }
        }
        System.out.println("server: https://" + System.getProperty("dralalia.server"));
        MainActivity activity = launch(intent);
        runFor(2000);
        show(activity);
        // The screen is printed a second time only when the start button exists and is actually
        // visible.
        View start = activity.findViewById(R.id.bt_navigate);
        if (start != null && start.isShown()) {
            System.out.println("pressing the start button");
            start.performClick();
            // Starts the activities the click queued, since the click alone only records them.
            runStartedActivities(app);
            runFor(1000);
            show(activity);
        }
    }

    /**
     * Prints the class of the top fragment and whether the first-run panel is visible. It also
     * prints the message of each dialog fragment that has a view in the top fragment's manager,
     * and the last URL loaded into the main web view.
     */
    private static void show(FragmentActivity activity) {
        Fragment top = top(activity);
        System.out.println("screen: " + (top == null ? "(none)" : top.getClass().getSimpleName()));
        View panel = activity.findViewById(R.id.rl_newbie_item);
        if (panel != null && panel.isShown()) {
            System.out.println("first-run panel shown");
        }
        if (top != null) {
            for (Fragment f : top.getParentFragmentManager().getFragments()) {
                if (f instanceof DialogFragment && f.getView() != null) {
                    TextView message = f.getView().findViewById(R.id.dlg_message);
                    System.out.println("dialog: " + (message == null ? "" : message.getText()));
                }
            }
        }
        WebView web = activity.findViewById(R.id.wv_main);
        if (web != null) {
            System.out.println("web view loaded: " + shadowOf(web).getLastLoadedUrl());
        }
    }
}
