/*
 * Tests how the home fragment wires its web view: the clients, the bridge, and the cookies it
 * sets. It also checks how the web view client routes links and adds cookies per request, and how
 * the chrome client turns page dialogs and popups into app dialogs and activities. Broadcasts and
 * push data reach the fragment through the app's package-restricted intents. Results from
 * `WebViewActivity` come back through the fragment's result launcher and decide whether the page
 * loads a new URL, reloads, or stays.
 */
package dralalia.app.home;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import app.data.RootDetector;
import app.dialog.SingleButtonDialog;
import app.jsbridge.WebScriptBridge;
import app.webview.AppChromeClient;
import app.webview.HomeWebViewClient;
import common.SessionMode;
import dralalia.app.R;
import dralalia.app.rest.model.common.PushData;
import dralalia.app.ui.activity.WebViewActivity;
import dralalia.app.ui.frag.home.HomeFragment;
import push.PushHolder;

@RunWith(RobolectricTestRunner.class)
public class HomeWebTest extends HomeCase {
    @Test
    public void homeJoinsItsWebViewAndReceivers() throws Exception {
        // After opening, the page is at the host, with both clients and the bridge attached to
        // this fragment. The device id stored as `DEVICE_ADID` is sent as the `udid` cookie beside
        // `isApp=Y`.
        openHome();
        assertEquals(host, url());
        assertTrue(web.getWebViewClient() instanceof HomeWebViewClient);
        assertTrue(web.getWebChromeClient() instanceof AppChromeClient);
        assertSame(home, ((WebScriptBridge) web.getJavascriptInterface("android")).homeFragment);
        assertTrue(home.getWebView().getSettings().getJavaScriptEnabled());
        String adid = RootDetector.INSTANCE.getPrefs().getString("DEVICE_ADID", "");
        assertFalse(adid.isEmpty());
        assertTrue(cookies().contains("isApp=Y") && cookies().contains("udid=" + adid));
        assertTrue(formShown());

        // a token stored elsewhere: the authorization broadcast hides the form and sends it as a cookie
        RootDetector.INSTANCE.getPrefs().edit().putString("JWT_TOKEN", "tok9").commit();
        // The broadcast is limited to the app's own package, the same way the app delivers it.
        app.sendBroadcast(new Intent("AUTHORIZATION_UPDATE_ACTION").setPackage(app.getPackageName()));
        assertFalse(formShown());
        assertTrue(cookies().contains("X-DRALALIA-ACCESS-TOKEN=tok9"));

        // a foreground push with a link loads it
        PushData push = new PushData();
        push.setLink(host + "/event/7");
        PushHolder.Companion.getDataHolder().setPushData(push);
        // A push with a link loads it straight away, and the holder is emptied so it is not shown
        // twice.
        app.sendBroadcast(new Intent("dralalia.app.action.PUSH_RECEIVE_ACTION").setPackage(app.getPackageName()));
        assertEquals(host + "/event/7", url());
        assertNull(PushHolder.Companion.getDataHolder().getPushData());

        // `FIRST_LAUNCH` leaves no cookie on the host.
        home.applySessionCookies(SessionMode.FIRST_LAUNCH);
        assertEquals("null", cookies());
    }

    @Test
    public void pendingPushLinkLoadsOnResume() throws Exception {
        String link = "https://" + System.getProperty("dralalia.server") + "/menu/12";
        // A `link` extra on the launch intent is loaded once the home fragment resumes, instead of
        // the home URL.
        activity = launchToHome(new Intent(app, dralalia.app.ui.activity.MainActivity.class).putExtra("link", link));
        home = (HomeFragment) top(activity);
        idle();
        assertEquals(link, shadowOf(home.getWebView()).getLastLoadedUrl());
    }

    @Test
    public void webViewClientRoutesLinksAndSetsHeaders() throws Exception {
        openHome();
        HomeWebViewClient client = (HomeWebViewClient) web.getWebViewClient();
        WebView view = home.getWebView();
        // A link on the app's own host is handled in the web view itself and starts no activity.
        assertTrue(client.shouldOverrideUrlLoading(view, host + "/menu"));
        assertEquals(host + "/menu", url());
        assertNull(started());

        client.shouldOverrideUrlLoading(view, "intent:kakaolink://send?appkey=1");
        assertEquals("kakaolink://send?appkey=1", started().getDataString());
        // A link on another host opens outside with `ACTION_VIEW`, while the web view stays on
        // `/menu`.
        client.shouldOverrideUrlLoading(view, "https://other.example/page");
        Intent out = started();
        assertEquals(Intent.ACTION_VIEW, out.getAction());
        assertEquals("https://other.example/page", out.getDataString());
        assertEquals(host + "/menu", url());
        // With activity checking on, a start with no matching app would throw. The client still
        // returns `true`, and the test passes only if no exception escapes.
        shadowOf(app).checkActivities(true);
        assertTrue(client.shouldOverrideUrlLoading(view, "noapp://open")); // no app for it: ignored
        shadowOf(app).checkActivities(false);

        // Starting a page shows the progress bar.
        client.onPageStarted(view, host, null);
        assertEquals(View.VISIBLE, view(R.id.pb_progress).getVisibility());

        android.webkit.CookieManager.getInstance().removeAllCookies(null);
        // A static image request adds no cookies. An `/api/` request sets `APP-TYPE=A` and the
        // stored `APP_AUTHORIZATION`, and adds the access token once one is stored.
        client.shouldInterceptRequest(view, host + "/img/logo.png");
        idle();
        assertEquals("null", cookies());
        client.shouldInterceptRequest(view, host + "/api/menu");
        idle();
        String authorization = RootDetector.INSTANCE.getPrefs().getString("APP_AUTHORIZATION", "");
        assertTrue(cookies().contains("APP-TYPE=A") && cookies().contains("Authorization=" + authorization));
        RootDetector.INSTANCE.getPrefs().edit().putString("JWT_TOKEN", "tok10").commit();
        client.shouldInterceptRequest(view, host + "/api/menu");
        idle();
        assertTrue(cookies(), cookies().contains("X-DRALALIA-ACCESS-TOKEN=tok10"));
    }

    @Test
    public void chromeClientShowsDialogsAndOpensPopups() throws Exception {
        openHome();
        AppChromeClient chrome = (AppChromeClient) web.getWebChromeClient();
        WebView view = home.getWebView();
        List<Boolean> answers = new ArrayList<>();
        // Collects the result of each JS dialog: a confirmed one adds `true`.
        JsResult.ResultReceiver receiver = r -> answers.add(r.getResult());

        chrome.onJsAlert(view, host, "hello", new JsResult(receiver));
        SingleButtonDialog alert = (SingleButtonDialog) dialog("COMMON_ALERT_TAG");
        assertEquals("hello", alert.getMessage());
        // The second button confirms both the alert and the confirm.
        alert.requireView().findViewById(R.id.btn_second).performClick();
        chrome.onJsConfirm(view, host, "sure?", new JsResult(receiver));
        dialog("COMMON_CONFIRM_TAG").requireView().findViewById(R.id.btn_second).performClick();
        assertEquals(List.of(true, true), answers);
        chrome.onJsConfirm(view, host, "sure?", new JsResult(receiver));
        // cancel: under Robolectric JsResult.cancel() never reaches its receiver, so only the closing is seen
        dialog("COMMON_CONFIRM_TAG").requireView().findViewById(R.id.btn_first).performClick();
        // Cancelling with the first button closes the dialog.
        assertNull(dialog("COMMON_CONFIRM_TAG"));

        WebView.WebViewTransport transport = view.new WebViewTransport();
        // The message carries the transport into which `onCreateWindow` places the popup web view
        // it creates.
        Message message = Message.obtain(new Handler(Looper.getMainLooper()), 0, transport);
        assertTrue(chrome.onCreateWindow(view, false, true, message));
        WebView popup = transport.getWebView();
        // A link followed in the popup opens `WebViewActivity` for a result, with the URL as
        // `STRING_DATA`.
        shadowOf(popup).getWebViewClient().shouldOverrideUrlLoading(popup, host + "/event/1");
        Intent opened = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(WebViewActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(host + "/event/1", opened.getStringExtra("STRING_DATA"));
        // Closing the window hides the popup and destroys it.
        chrome.onCloseWindow(popup);
        assertEquals(View.GONE, popup.getVisibility());
        assertTrue(shadowOf(popup).wasDestroyCalled());

        view(R.id.pb_progress).setVisibility(View.VISIBLE);
        // The bar stays visible below 100 and hides at 100.
        chrome.onProgressChanged(view, 60);
        assertEquals(View.VISIBLE, view(R.id.pb_progress).getVisibility());
        chrome.onProgressChanged(view, 100);
        assertEquals(View.GONE, view(R.id.pb_progress).getVisibility());
    }

    @Test
    public void popupResultLoadsItsPageOrReloads() throws Exception {
        openHome();
        // `/` maps to the host, a relative path is appended to the host, and a full URL is loaded
        // as it is.
        String[][] cases = {{"/", host}, {"/order/done", host + "/order/done"}, {"https://other.example/x", "https://other.example/x"}};
        for (String[] c : cases) {
            popup(Activity.RESULT_OK, new Intent().putExtra("STRING_DATA", c[0]));
            assertEquals(c[1], url());
        }
        // No data and an empty `STRING_DATA` both reload the page, which gives two reloads.
        popup(Activity.RESULT_OK, null);
        popup(Activity.RESULT_OK, new Intent().putExtra("STRING_DATA", ""));
        assertEquals(2, web.getReloadInvocations());
        // A cancelled result is ignored: the last URL and the reload count stay the same.
        popup(Activity.RESULT_CANCELED, new Intent().putExtra("STRING_DATA", "/pay"));
        assertEquals("https://other.example/x", url());
        assertEquals(2, web.getReloadInvocations());
    }

    private void popup(int code, Intent data) {
        // Starts through the fragment's own launcher, so the answer is delivered to its result
        // callback.
        home.getWebViewActivityResultLauncher().launch(new Intent(activity, WebViewActivity.class));
        answer(code, data);
    }
}
