/*
 * Drives the JavaScript bridge that the home screen registers on its web view under the name
 * `android`, calling its methods as a page would. Each call is checked by the `javascript:`
 * callback URL it loads back into the web view, by the activity it starts, by the window
 * brightness, or by the stored preferences. One test covers the calls that need the call and
 * contacts permissions, both before and after those permissions are granted. The last test drives
 * the home screen's broadcast receiver, visibility task and action lambda directly.
 */
package dralalia.app.home;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.data.RootDetector;
import app.dialog.SingleButtonDialog;
import app.jsbridge.WebScriptBridge;
import app.listener.ActionLambda;
import app.ui.callback.HomeBroadcastReceiver;
import app.ui.callback.HomeVisibilityTask;
import dralalia.app.R;
import dralalia.app.rest.model.common.PushData;
import dralalia.app.rest.model.common.ScriptData;
import dralalia.app.ui.activity.WebViewActivity;
import push.PushHolder;

@RunWith(RobolectricTestRunner.class)
public class HomeBridgeTest extends HomeCase {
    /**
     * Opens the home screen first, because the bridge only exists once the home fragment has set
     * up its web view.
     */
    private WebScriptBridge bridge() throws Exception {
        openHome();
        return (WebScriptBridge) web.getJavascriptInterface("android");
    }

    /**
     * The override value of the current window, which the brightness calls change.
     */
    private float brightness() {
        return activity.getWindow().getAttributes().screenBrightness;
    }

    @Test
    public void bridgeAnswersThePage() throws Exception {
        WebScriptBridge b = bridge();
        SharedPreferences prefs = RootDetector.INSTANCE.getPrefs();
        // Seeds the token and location that the token and location callbacks read back.
        prefs.edit().putString("FCM_TOKEN", "tok1").putString("GEO_LOCATION", "{\"lat\":37.5,\"lon\":127.0}").commit();
        String stored = "{\"key\":\"k1\",\"data\":\"it's\",\"callback\":\"cbSet\"}";
        // `setJson` stores the whole JSON text under its `key`, and then calls the `callback` with
        // `true`.
        b.setJson(stored);
        assertEquals("javascript:cbSet(true)", url());
        assertEquals(stored, prefs.getString("k1", null));
        b.getJson("{\"key\":\"k1\",\"callback\":\"cbGet\"}");
        // The stored JSON is passed back inside a single-quoted JS string, so double and single
        // quotes are backslash-escaped. For example, `it's` arrives as `it\'s`.
        assertEquals("javascript:cbGet('" + stored.replace("\"", "\\\"").replace("'", "\\'") + "')", url());
        b.fn_fcmToken("{\"callbackFunc\":\"cbTok\"}");
        assertEquals("javascript:cbTok('tok1')", url());
        b.getPushToken("{\"callback\":\"cbPush\"}");
        assertEquals("javascript:cbPush('tok1')", url());
        b.fn_location("{\"callback\":\"cbLoc\"}");
        // `fn_location` passes latitude and longitude as two bare numbers. `getLocation` passes
        // the stored JSON as one string.
        assertEquals("javascript:cbLoc(37.5,127.0)", url());
        b.getLocation("{\"callback\":\"cbGeo\"}");
        assertTrue(url().startsWith("javascript:cbGeo('{") && url().contains("37.5"));
        b.getVersion("{\"callback\":\"cbVer\"}");
        assertEquals("javascript:cbVer('2.5.3')", url());

        // `"Y"` forces full brightness and `"N"` returns control to the system setting.
        b.fn_bright("{\"data\":\"Y\"}");
        assertEquals(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL, brightness(), 0f);
        b.fn_bright("{\"data\":\"N\"}");
        assertEquals(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE, brightness(), 0f);
        b.setMaxScreenBrightness();
        assertEquals(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL, brightness(), 0f);
        b.resetScreenBrightness();
        assertEquals(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE, brightness(), 0f);

        // Each of these starts an outside activity with the URL as its data. `openUrlEx`
        // additionally calls back `true`.
        b.fn_callUrl("{\"data\":\"https://other.example/a\"}");
        assertEquals("https://other.example/a", started().getDataString());
        b.openUrlEx("{\"url\":\"https://other.example/b\",\"callback\":\"cbOpen\"}");
        assertEquals("https://other.example/b", started().getDataString());
        assertEquals("javascript:cbOpen(true)", url());
        b.shareURL("{\"url\":\"https://other.example/c\",\"title\":\"T\",\"desc\":\"D\",\"callback\":\"cbShare\"}");
        // The share arrives wrapped as the `EXTRA_INTENT` of the started intent. Its text is the
        // description, a newline, then the URL.
        Intent share = started().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("D\nhttps://other.example/c", share.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("javascript:cbShare(true)", url());

        b.fn_winOpen("{\"url\":\"https://other.example/order\",\"type\":\"post\"}");
        // `fn_winOpen` opens `WebViewActivity` for a result. For the type `post` it carries
        // `ORDER_POST` and the URL inside a `ScriptData`.
        Intent order = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(WebViewActivity.class.getName(), order.getComponent().getClassName());
        assertEquals("ORDER_POST", order.getStringExtra("STRING_DATA"));
        assertEquals("https://other.example/order", ((ScriptData) order.getParcelableExtra("OBJECT_DATA")).getUrl());

        // the page calls the bridge on the web view's own thread
        Thread page = new Thread(() -> b.fn_directLogin("{\"loginId\":\"\",\"loginPw\":\"x1\"}"));
        // Joining the thread makes sure the off-main-thread call has finished before the dialog is
        // looked up. The empty `loginId` gives the input error alert.
        page.start();
        page.join();
        SingleButtonDialog alert = (SingleButtonDialog) dialog("COMMON_ALERT_TAG");
        assertEquals(app.getString(R.string.err_input), alert.getMessage());
        alert.dismissNow();

        prefs.edit().putString("JWT_TOKEN", "tok9").commit();
        // With a token stored, the login state check hides the form, which gives `fn_login` a
        // hidden form to show.
        home.checkLoginState();
        assertFalse(formShown());
        b.fn_login();
        assertTrue(formShown());
        // Hides the form again so that showing it can be attributed to `fn_logout`. Logout also
        // empties the token and loads the home URL.
        home.setLoginFormVisible(false);
        b.fn_logout();
        assertEquals("", prefs.getString("JWT_TOKEN", null));
        assertTrue(formShown());
        assertEquals(host, url());
        // `terminate` finishes the activity.
        b.terminate("");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void bridgeCallsNeedingPermissions() throws Exception {
        WebScriptBridge b = bridge();
        // Clears the starts queued while opening, so `started()` only sees what the bridge calls
        // start.
        shadowOf(app).clearNextStartedActivities();
        b.fn_directCall("{\"phoneNum\":\"0212345678\"}");
        // Without `CALL_PHONE`, the call only shows the missing-permission toast. The contact pick
        // instead starts the TedPermission request activity.
        assertEquals("전화 걸기 권한이 없습니다.", ShadowToast.getTextOfLatestToast());
        b.fn_callBack("{\"callback\":\"cbPick\"}");
        assertTrue(started().getComponent().getClassName().contains("TedPermission"));

        grantAll(app, Manifest.permission.CALL_PHONE, Manifest.permission.READ_CONTACTS);
        b.fn_directCall("{\"phoneNum\":\"0212345678\"}");
        Intent dial = started();
        // Once permitted, the number becomes a `tel:` URI on a dial intent.
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:0212345678", dial.getDataString());
        // Empties the activity's queue so that `answer` replies to the contact picker started
        // next.
        shadowOf(activity).clearNextStartedActivities();
        b.fn_callBack("{\"callback\":\"cbPick\"}");
        // The picker's `selectedName` and `selectedData` extras reach the page as one JSON string
        // argument.
        answer(Activity.RESULT_OK, new Intent().putExtra("selectedName", "Kim").putExtra("selectedData", "010-1234-5678"));
        assertTrue(url().startsWith("javascript:cbPick('{"));
        assertTrue(url().contains("Kim") && url().contains("010-1234-5678"));
    }

    @Test
    public void homeHelpersWhenUsed() throws Exception {
        openHome();
        home.getWebView().loadUrl(host + "/menu");
        // Receiver mode 0 with the authorization action leaves the current page in place. Mode 1
        // with `onBackPressed` loads the home URL.
        new HomeBroadcastReceiver(home, 0).onReceive(app, new Intent("AUTHORIZATION_UPDATE_ACTION"));
        assertEquals(host + "/menu", url());
        new HomeBroadcastReceiver(home, 1).onReceive(app, new Intent("onBackPressed"));
        assertEquals(host, url());

        PushData push = new PushData();
        push.setTitle("Sale");
        push.setBody("Today");
        push.setLink(host + "/event/9");
        PushHolder.Companion.getDataHolder().setPushData(push);
        // A push that has a title and body asks first, with the message `title\n\nbody`.
        // Confirming with the second button loads the link and empties the push holder.
        new HomeBroadcastReceiver(home, 2).onReceive(app, new Intent("dralalia.app.action.PUSH_RECEIVE_ACTION"));
        View confirm = dialog("COMMON_CONFIRM_TAG").requireView();
        assertEquals("Sale\n\nToday", ((android.widget.TextView) confirm.findViewById(R.id.dlg_message)).getText().toString());
        confirm.findViewById(R.id.btn_second).performClick();
        assertEquals(host + "/event/9", url());
        assertNull(PushHolder.Companion.getDataHolder().getPushData());

        ((android.widget.EditText) view(R.id.login_id_input)).setText("dralalia01");
        // Hiding hides the web view and clears the typed id. Showing makes the web view visible
        // again.
        new HomeVisibilityTask(home, false).run();
        assertEquals(View.GONE, view(R.id.wv_main).getVisibility());
        assertEquals("", ((android.widget.EditText) view(R.id.login_id_input)).getText().toString());
        new HomeVisibilityTask(home, true).run();
        assertEquals(View.VISIBLE, view(R.id.wv_main).getVisibility());

        home.getWebView().loadUrl(host + "/pay");
        // Action 3 returns to the home URL with the form hidden.
        new ActionLambda(3, home).invoke(null);
        assertEquals(host, url());
        assertFalse(formShown());
    }
}
