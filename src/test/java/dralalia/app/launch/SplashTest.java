/*
 * Robolectric tests drive MainActivity through launch and its splash screen against the server
 * object returned by ApiServer.start(), whose JSON data a test may edit. keepServerData snapshots
 * that data before each test, and restoreServerData copies it back afterwards, so edits made
 * through sysInfo or data() do not carry into the next test. A typical test launches the activity
 * and waits in message() for the dialog the splash shows. It then presses a button by id after
 * checking its label, and checks whether the activity finishes, which activity was started, or
 * which fragment is on top. Shared preferences are read through RootDetector's prefs.
 */
package dralalia.app.launch;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Looper;
import android.text.Spanned;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.FirebaseApp;
import com.google.gson.JsonObject;
import com.gun0912.tedpermission.TedPermissionActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

import app.data.AppPermissions;
import app.data.RootDetector;
import app.font.FontFamilySpan;
import dralalia.app.AppHarness;
import dralalia.app.R;
import dralalia.app.rest.model.common.PushData;
import dralalia.app.ui.activity.MainActivity;
import dralalia.app.ui.frag.home.HomeFragment;
import dralalia.app.ui.frag.home.SplashFragment;
import push.PushHolder;
import standin.ApiServer;

/** Launch, splash gate, version check, first-run panel, signed header, root check. */
@RunWith(RobolectricTestRunner.class)
public class SplashTest extends AppHarness {
    /**
     * Deep copy of the server data taken before each test; restoreServerData writes its entries
     * back.
     */
    private JsonObject saved;

    @Before
    public void keepServerData() throws Exception {
        // The copy is deep so that later edits to nested objects such as sysinfo or client leave
        // the snapshot untouched.
        saved = data().deepCopy();
        // the device has been up longer than SafeClickListener's 1 s guard when the user taps
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
    }

    @After
    public void restoreServerData() throws Exception {
        // Each saved top-level entry replaces the live one, copied again so the snapshot can be
        // reused; a removed key such as sysinfo comes back, but a new top-level key added by a
        // test stays.
        JsonObject data = data();
        saved.entrySet().forEach(e -> data.add(e.getKey(), e.getValue().deepCopy()));
    }

    @Test
    public void launchTakesPushExtrasDeepLinksAndBackKey() throws Exception {
        // A launch intent carrying push extras, as a notification tap would deliver.
        Intent push = new Intent(app, MainActivity.class);
        // The order here matches the getter order in the assertion below, so each extra is checked
        // against the PushData field it fills.
        String[] keys = {"push_history_id", "push_sub_type", "push_type", "body", "link", "image", "title", "push_img"};
        // Each value is "v-" plus its key, for example "v-title", so a swapped field shows which
        // extra went where.
        for (String key : keys) push.putExtra(key, "v-" + key);
        // setup() runs create, start, resume and visible, so the splash fragment is already on
        // screen.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, push).setup();
        MainActivity a = c.get();
        // Passes when there is no support action bar or it is hidden.
        assertFalse(a.getSupportActionBar() != null && a.getSupportActionBar().isShowing());
        // The launch writes the app version into prefs under APP_VERSION.
        assertEquals("2.5.3", prefs().getString("APP_VERSION", null));
        PushData p = PushHolder.Companion.getDataHolder().getPushData();
        assertEquals(Arrays.stream(keys).map(k -> "v-" + k).collect(Collectors.toList()), Arrays.asList(p.getPushHistoryId(),
                p.getPushSubType(), p.getPushType(), p.getBody(), p.getLink(), p.getImage(), p.getTitle(), p.getPushImg()));
        // Extras that arrive with the launch intent are marked as coming from the background.
        assertTrue(p.getFromBackground());
        assertEquals("dralalia-placeholder", FirebaseApp.getInstance().getOptions().getProjectId());

        // Cleared so the next checks see only what each deep link stores.
        PushHolder.Companion.getDataHolder().setPushData(null);
        // A view intent for the path other stores no PushData.
        c.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("dralalia://app/other")));
        assertNull(PushHolder.Companion.getDataHolder().getPushData());
        // The dralalia_stamp path stores PushData whose link is the stamp page, again marked as
        // from the background.
        c.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("dralalia://app/dralalia_stamp")));
        p = PushHolder.Companion.getDataHolder().getPushData();
        assertEquals("https://front.cafe.example/mypage/stamp", p.getLink());
        assertTrue(p.getFromBackground());

        AtomicBoolean back = new AtomicBoolean();
        // Records that MainActivity sent the onBackPressed local broadcast.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                back.set(true);
            }
        }, new android.content.IntentFilter("onBackPressed"));
        a.onBackPressed();
        // Gives the main looper time to deliver the local broadcast.
        runFor(100);
        assertTrue(back.get());
        // The back key is turned into the broadcast and does not close the activity.
        assertFalse(a.isFinishing());
    }

    @Test
    public void rootedDeviceGetsClosingDialog() throws Exception {
        // With the build tags set to test-keys, the launch shows the rooting error dialog.
        ShadowBuild.setTags("test-keys");
        MainActivity a = launch(null);
        assertEquals(app.getString(R.string.rooting_error), message());
        // The progress bar is hidden while the dialog is up.
        assertEquals(View.GONE, a.findViewById(R.id.pb_progress_newbie).getVisibility());
        press(R.id.btn_second, R.string.verify);
        assertTrue(a.isFinishing());
    }

    @Test
    public void rootDetectorRunsEveryCheckOnTheDevice() {
        // su, su files, RootBeer's package, binary, getprop, mount, tag and native checks: none positive
        assertFalse(RootDetector.INSTANCE.isDeviceRooted(app));
        // Installing a package with this name makes the same check report a rooted device.
        PackageInfo supersu = new PackageInfo();
        supersu.packageName = "eu.chainfire.supersu";
        shadowOf(app.getPackageManager()).installPackage(supersu);
        assertTrue(RootDetector.INSTANCE.isDeviceRooted(app));
    }

    @Test
    public void splashFetchesSystemInfoWithSignedHeader() throws Exception {
        // Only create runs first, so the observer can be attached before start and resume trigger
        // the fetch.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).create();
        // the progress as each posted result leaves it: shown while loading, hidden on the answer
        List<Integer> shown = new ArrayList<>();
        ((SplashFragment) top(c.get())).getViewModel().getSysInfoResultLive()
                .observe(c.get(), r -> shown.add(c.get().findViewById(R.id.pb_progress_newbie).getVisibility()));
        c.start().resume().visible();
        runFor(1000);
        // Exactly two results arrive: first the loading state, then the answer.
        assertEquals(List.of(View.VISIBLE, View.GONE), shown);
        assertTrue(c.get().findViewById(R.id.rl_newbie_item).isShown());
        // The splash stores the authorization header in prefs.
        String auth = prefs().getString("APP_AUTHORIZATION", "");
        assertTrue(auth, auth.startsWith("Basic "));
        // substring(6) drops the "Basic " prefix before Base64 decoding.
        String plain = new String(java.util.Base64.getDecoder().decode(auth.substring(6)));
        // The decoded text is the client user and id, a 40-character lowercase hex value and a
        // 14-digit number, separated by semicolons.
        assertTrue(plain, plain.matches("YOUR_CLIENT_USER:YOUR_CLIENT_ID;[0-9a-f]{40};\\d{14}"));
    }

    @Test
    public void forcedUpdateOpensMarketAndCloses() throws Exception {
        // With these sysinfo values, the splash shows the notice with a single OK button that
        // opens the market and finishes.
        sysInfo(254, 102, "must update");
        MainActivity a = launch(null);
        assertEquals("must update", message());
        press(R.id.btn_second, R.string.ok);
        assertMarketOpenedAndClosed(a);
    }

    @Test
    public void optionalUpdateOpensMarketOrGoesOn() throws Exception {
        // With update type 101, the dialog offers update and cancel instead.
        sysInfo(254, 101, "new version");
        MainActivity a = launch(null);
        assertEquals("new version", message());
        press(R.id.btn_second, R.string.update);
        assertMarketOpenedAndClosed(a);

        // A second launch on the same server data shows the same dialog; message() here only waits
        // for it.
        a = launch(null);
        message();
        // Cancel keeps the activity open and goes on to the first-run panel.
        press(R.id.btn_first, R.string.cancel);
        assertFalse(a.isFinishing());
        assertTrue(a.findViewById(R.id.rl_newbie_item).isShown());
    }

    @Test
    public void systemNoticeClosesApp() throws Exception {
        // These values show the notice, and OK finishes without starting any other activity.
        sysInfo(253, 103, "closed for maintenance");
        MainActivity a = launch(null);
        assertEquals("closed for maintenance", message());
        press(R.id.btn_second, R.string.ok);
        assertTrue(a.isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void laterLaunchSkipsPanelAndMovesHomeAfterThreeSeconds() throws Exception {
        // An "N" flag marks the first-run panel as already seen.
        prefs().edit().putString("FIRST_TIME_LAUNCH_FLAG", "N").commit();
        MainActivity a = launch(null);
        assertTrue(top(a) instanceof SplashFragment);
        assertFalse(a.findViewById(R.id.rl_newbie_item).isShown());
        assertEquals(View.GONE, a.findViewById(R.id.pb_progress_newbie).getVisibility()); // answered
        // Three seconds of main-looper time move the app from the splash to HomeFragment.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(top(a) instanceof HomeFragment);
    }

    @Test
    public void serverErrorsShowClosingDialog() throws Exception {
        data().getAsJsonObject("client").addProperty("hmac_key", "another key"); // header refused: HTTP 401
        MainActivity a = launch(null);
        assertEquals(app.getString(R.string.err_server), message());
        press(R.id.btn_second, R.string.verify);
        assertTrue(a.isFinishing());

        // Server data is restored here because the second case needs a valid header again.
        restoreServerData();
        data().remove("sysinfo"); // success without data
        a = launch(null);
        assertEquals(app.getString(R.string.msg_server_error), message());
        press(R.id.btn_second, R.string.verify);
        assertTrue(a.isFinishing());
    }

    @Test
    public void firstRunPanelStylesTextsAndMovesHomeWhenGranted() throws Exception {
        // The first-run flag is unset here, so the panel is shown.
        MainActivity a = launch(null);
        String[] titles = app.getResources().getStringArray(R.array.description_title);
        String[] texts = app.getResources().getStringArray(R.array.description);
        // Typefaces loaded from the same assets, to compare with those held by each span.
        Typeface bold = Typeface.createFromAsset(app.getAssets(), "NanumSquareOTF_acB.otf");
        Typeface regular = Typeface.createFromAsset(app.getAssets(), "NanumSquareOTF_acR.otf");
        // The view ids follow the order of the title and description arrays.
        int[] ids = {R.id.sentence_restart, R.id.sentence_enable_notification, R.id.sentence_enable_permission, R.id.sentence_enable_permission2};
        for (int i = 0; i < ids.length; i++) {
            Spanned s = (Spanned) ((TextView) a.findViewById(ids[i])).getText();
            // Each sentence is its title, a space, then its description.
            assertEquals(titles[i] + " " + texts[i], s.toString());
            for (FontFamilySpan span : s.getSpans(0, s.length(), FontFamilySpan.class)) {
                // A span that starts at 0 covers the title in bold; any other span runs to the end
                // of the text in the regular face.
                boolean title = s.getSpanStart(span) == 0;
                assertEquals(title ? titles[i].length() : s.length(), s.getSpanEnd(span));
                assertEquals(title ? bold : regular, span.typeface);
            }
        }
        // Pressing start stores the flag and starts TedPermissionActivity for the API 33
        // permission list.
        startPermissionRequest(a);
        grantAll(app, AppPermissions.INSTANCE.getPERMISSIONS_API33());
        // Runs the started permission activity, whose grant result moves the app home.
        runStartedActivities(app);
        assertTrue(top(a) instanceof HomeFragment);
    }

    @Test
    public void deniedPermissionsStillMoveHome() throws Exception {
        MainActivity a = launch(null);
        // The intent is only peeked inside startPermissionRequest, so it is still queued here.
        Intent ask = startPermissionRequest(a);
        shadowOf(app).denyPermissions(AppPermissions.INSTANCE.getPERMISSIONS_API33());
        // Consumes the queued intent, because the permission activity is built by hand below.
        shadowOf(app).getNextStartedActivity();
        TedPermissionActivity ted = Robolectric.buildActivity(TedPermissionActivity.class, ask).setup().get();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        runFor(50);
        ShadowActivity.PermissionsRequest request = shadowOf(ted).getLastRequestedPermission();
        // Builds a result that denies every requested permission, in the same order as the
        // request.
        int[] denied = new int[request.requestedPermissions.length];
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        ted.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, denied);
        runFor(200);
        assertTrue(ted.isFinishing());
        // Even with every permission denied, the app still moves to HomeFragment.
        assertTrue(top(a) instanceof HomeFragment);
    }

    /** Presses the panel's start button and checks what it stored and the permission screen it started. */
    private Intent startPermissionRequest(MainActivity a) throws Exception {
        assertTrue(a.findViewById(R.id.rl_newbie_item).isShown());
        a.findViewById(R.id.bt_navigate).performClick();
        assertEquals(View.GONE, a.findViewById(R.id.rl_newbie_item).getVisibility());
        assertEquals("N", prefs().getString("FIRST_TIME_LAUNCH_FLAG", null));
        // Peeked rather than taken, so callers can still run or consume the intent.
        Intent ask = shadowOf(app).peekNextStartedActivity();
        assertEquals(TedPermissionActivity.class.getName(), ask.getComponent().getClassName());
        assertArrayEquals(AppPermissions.INSTANCE.getPERMISSIONS_API33(), ask.getStringArrayExtra("permissions"));
        return ask;
    }

    private void assertMarketOpenedAndClosed(MainActivity a) {
        // The market intent targets the app's own package id.
        assertEquals("market://details?id=dralalia.app", shadowOf(app).getNextStartedActivity().getDataString());
        assertTrue(a.isFinishing());
    }

    private static SharedPreferences prefs() {
        return RootDetector.INSTANCE.getPrefs();
    }

    private static JsonObject data() throws Exception {
        return ApiServer.start().data();
    }

    private static void sysInfo(int version, int type, String notice) throws Exception {
        // Edits the live sysinfo object in place; restoreServerData puts the saved values back.
        JsonObject info = ApiServer.start().sysInfo();
        info.addProperty("android_version", version);
        info.addProperty("android_update_type", type);
        info.addProperty("android_notice", notice);
    }

    private static String message() throws InterruptedException {
        // Polls up to 60 times, 50 ms apart (about 3 s of looper time), until the latest dialog is
        // showing.
        for (int i = 0; i < 60 && !(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()); i++) {
            runFor(50); // a slow answer
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Fails the test if no dialog appeared within the wait.
        assertTrue(dialog.isShowing());
        return ((TextView) dialog.findViewById(R.id.dlg_message)).getText().toString();
    }

    /** Presses the dialog's button after checking its label. */
    private void press(int id, int label) throws InterruptedException {
        // The button is looked up in the most recent dialog, so the caller must have waited for it
        // with message().
        TextView button = ShadowDialog.getLatestDialog().findViewById(id);
        assertEquals(app.getString(label), button.getText().toString());
        button.performClick();
        // Lets the click's follow-up work, such as finishing or starting an activity, run on the
        // looper.
        runFor(100);
    }
}
