/*
 * Robolectric tests that open WebViewActivity from the two intent shapes the home screen sends: a
 * query string, or a ScriptData parcel marked ORDER_POST. Each test then calls the web view
 * client, chrome client, JavaScript bridges or back key by hand, and checks loaded URLs, cookies,
 * dialogs, toasts, the result intent and whether the activity finishes. Activities are built
 * through open(), which idles past the click guard so dialog buttons respond. Dialogs are found by
 * fragment tag, and click() reads the message before pressing a button. Cookies, toast history and
 * package-manager entries persist within a test, so the order of the steps matters.
 */
package dralalia.app.popup;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.DialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;

import app.data.RootDetector;
import app.webview.AppChromeClient;
import app.webview.AppWebViewClient;
import app.webview.WebAppBridge;
import app.webview.WebAppWindowBridge;
import app.webview.WebViewJsBridge;
import dralalia.app.AppHarness;
import dralalia.app.R;
import dralalia.app.rest.model.common.ScriptData;
import dralalia.app.ui.activity.MainActivity;
import dralalia.app.ui.activity.WebViewActivity;
import dralalia.app.ui.frag.home.HomeFragment;

/** The popup web view, opened with the intents the home screen builds. */
@RunWith(RobolectricTestRunner.class)
public class PopupWebViewTest extends AppHarness {
    /** A page of the web host (read after AppHarness has pointed the hosts at the stand-in server). */
    private static String page(String path) {
        // Built on each call rather than held in a static field, so it uses the host the harness
        // sets before each test.
        return RootDetector.INSTANCE.buildWebUrl(path);
    }

    /** As AppWebViewClient kind 1 builds it for a popup window of the home page. */
    private WebViewActivity openQuery(String query) {
        Intent intent = new Intent(app, WebViewActivity.class);
        // With a null query no extra is put at all, which is how the missing-data case is
        // produced.
        if (query != null) intent.putExtra("STRING_DATA", query);
        return open(intent);
    }

    /** As WebScriptBridge.fn_winOpen builds it. */
    private WebViewActivity openOrder() {
        ScriptData data = new ScriptData();
        data.setLink(page("/app/web/smartorder/order/to/pay/v2"));
        data.setRedirectUrl(page("/app/web/smartorder/done"));
        Intent intent = new Intent(app, WebViewActivity.class);
        // STRING_DATA carries the ORDER_POST marker here instead of a query, next to the
        // ScriptData under OBJECT_DATA.
        android.os.Bundle bundle = new android.os.Bundle();
        bundle.putParcelable("OBJECT_DATA", data);
        bundle.putString("STRING_DATA", "ORDER_POST");
        intent.putExtras(bundle);
        return open(intent);
    }

    private static WebViewActivity open(Intent intent) {
        // setup() runs create, start and resume, so the web view is built and its first URL
        // requested before this returns.
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        idle(1100); // past SafeClickListener's 1 s guard
        return activity;
    }

    private static void idle(long ms) {
        // Advances the main looper's clock by ms and runs every posted task that falls due,
        // delayed ones included.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static ShadowWebView web(WebViewActivity a) {
        // The cast makes shadowOf pick the WebView shadow, which records loaded URLs, clients,
        // bridges and goBack calls.
        return shadowOf((WebView) a.mWebView);
    }

    /** Clicks a button of the dialog shown under the tag and returns the dialog's message. */
    private static String click(WebViewActivity a, String tag, int button) {
        // The dialog must already be attached, so callers idle after triggering it; otherwise the
        // lookup returns null.
        DialogFragment dialog = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag(tag);
        View root = dialog.requireView();
        // The message is read before the click because the click may dismiss the dialog and drop
        // its view.
        String message = ((android.widget.TextView) root.findViewById(R.id.dlg_message)).getText().toString();
        root.findViewById(button).performClick();
        // Lets the work the click posts, such as the dismissal and the handler callbacks, run
        // before asserting.
        idle(10);
        return message;
    }

    @Test
    public void opensQueryWithSettingsCookiesAndBridges() {
        // Clearing first means the cookie asserts below can only pass on cookies the activity
        // itself sets when it opens.
        CookieManager.getInstance().removeAllCookies(null);
        // The percent-encoded title uses '+' for the space and comes back decoded as the assert on
        // the next line shows, while the relative redirectUrl is kept unchanged.
        WebViewActivity a = openQuery("app://openPopupWebView?title=%EC%A3%BC%EB%AC%B8+1&link=" + page("/app/web/menu")
                + "&type=P&redirectUrl=/app/web/home");
        assertEquals("주문 1", a.uriData.getTitle());
        assertEquals("P", a.uriData.getType());
        assertEquals("/app/web/home", a.uriData.getRedirectUrl());
        assertEquals(page("/app/web/menu"), web(a).getLastLoadedUrl());
        assertTrue(a.mWebView.getSettings().getJavaScriptEnabled());
        assertTrue(a.mWebView.getSettings().getDomStorageEnabled());
        assertEquals(android.webkit.WebSettings.MIXED_CONTENT_NEVER_ALLOW, a.mWebView.getSettings().getMixedContentMode());
        assertTrue(web(a).getWebViewClient() instanceof AppWebViewClient);
        assertTrue(web(a).getWebChromeClient() instanceof AppChromeClient);
        assertTrue(web(a).getJavascriptInterface("android") instanceof WebAppBridge);
        assertTrue(web(a).getJavascriptInterface("hybrid") instanceof WebAppWindowBridge);
        assertTrue(web(a).getJavascriptInterface("TeleditApp") instanceof WebViewJsBridge);
        // Cookies are read for the host's root URL, page(""), which is where the activity sets
        // them.
        String cookies = CookieManager.getInstance().getCookie(page(""));
        assertTrue(cookies, cookies.contains("X-DRALALIA-APP-ID=dralalia"));
        assertTrue(cookies, cookies.contains("X-DRALALIA-AUTH-TOKEN=DRALALIA_APP"));
    }

    @Test
    public void orderPostLoadsItsLinkAndMissingDataToastsAndFinishes() {
        WebViewActivity a = openOrder();
        assertEquals(page("/app/web/smartorder/order/to/pay/v2"), web(a).getLastLoadedUrl());
        assertFalse(a.isFinishing());

        // An intent with no extras at all, to reach the invalid-data path.
        WebViewActivity bad = openQuery(null);
        assertEquals("정보가 유효하지 않습니다.", ShadowToast.getTextOfLatestToast());
        assertTrue(bad.isFinishing());
        // The activity toasts and finishes without loading any URL.
        assertNull(web(bad).getLastLoadedUrl());
    }

    @Test
    public void clientShowsProgressClosesOnCancelAndSyncsCookies() {
        WebViewActivity a = openOrder();
        WebViewClient client = web(a).getWebViewClient();
        View progress = a.findViewById(R.id.pb_progress);
        // Start shows the progress bar, and an error (-2 is WebViewClient.ERROR_HOST_LOOKUP) hides
        // it again.
        client.onPageStarted(a.mWebView, page(""), null);
        assertEquals(View.VISIBLE, progress.getVisibility());
        client.onReceivedError(a.mWebView, -2, "down", page(""));
        assertEquals(View.GONE, progress.getVisibility());

        CookieManager.getInstance().removeAllCookies(null);
        // An image request sets no cookie, while a page request restores the channel cookie; each
        // is followed by an idle because the cookie work is posted.
        client.shouldInterceptRequest(a.mWebView, page("/img/logo.png"));
        idle(10);
        assertNull(CookieManager.getInstance().getCookie(page("")));
        client.shouldInterceptRequest(a.mWebView, page("/app/web/menu"));
        idle(10);
        assertTrue(CookieManager.getInstance().getCookie(page("")).contains("X-DRALALIA-CHANNEL=A"));

        // False lets the web view load an ordinary page itself; the smartorder None and pay_cancel
        // URLs are consumed and close the activity.
        assertFalse(client.shouldOverrideUrlLoading(a.mWebView, page("/app/web/menu")));
        assertFalse(a.isFinishing());
        assertTrue(client.shouldOverrideUrlLoading(a.mWebView, page("/app/web/smartorder/None")));
        assertTrue(a.isFinishing());
        // A fresh activity is needed because a is already finishing.
        WebViewActivity b = openOrder();
        assertTrue(web(b).getWebViewClient().shouldOverrideUrlLoading(b.mWebView, page("/app/web/smartorder/pay_cancel")));
        assertTrue(b.isFinishing());
    }

    @Test
    public void sslErrorIsShownAndCancelled() {
        WebViewActivity a = openOrder();
        WebViewClient client = web(a).getWebViewClient();
        // SslErrorHandler's constructor is protected, so an empty anonymous subclass stands in and
        // its shadow records cancel and proceed.
        SslErrorHandler first = new SslErrorHandler() {};
        client.onReceivedSslError(a.mWebView, first, new SslError(SslError.SSL_UNTRUSTED, (SslCertificate) null, page("")));
        idle(10);
        // Here the second button, labelled dlg_btn_ssl_ok for SSL_INVALID below, still ends in
        // cancel, not proceed.
        assertEquals(a.getString(R.string.msg_ssl_untrusted), click(a, "COMMON_CONFIRM_TAG", R.id.btn_second));
        assertTrue(shadowOf(first).wasCancelCalled());
        assertFalse(shadowOf(first).wasProceedCalled());
        SslErrorHandler second = new SslErrorHandler() {};
        client.onReceivedSslError(a.mWebView, second, new SslError(SslError.SSL_INVALID, (SslCertificate) null, page("")));
        // Idles past the 1 s click guard that the previous click started, so the next button press
        // registers.
        idle(1100);
        DialogFragment d = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("COMMON_CONFIRM_TAG");
        // In the SSL dialog the second button carries the ok label and the first the cancel label.
        assertEquals(a.getString(R.string.dlg_btn_ssl_ok), ((android.widget.TextView) d.requireView().findViewById(R.id.btn_second)).getText().toString());
        assertEquals(a.getString(R.string.dlg_btn_ssl_cancel), ((android.widget.TextView) d.requireView().findViewById(R.id.btn_first)).getText().toString());
        assertEquals(a.getString(R.string.msg_ssl_error), click(a, "COMMON_CONFIRM_TAG", R.id.btn_first));
        assertTrue(shadowOf(second).wasCancelCalled());
        assertFalse(shadowOf(second).wasProceedCalled());
    }

    @Test
    public void externalAppSchemesStartTheAppOrItsMarketPage() {
        WebViewActivity a = openOrder();
        WebViewClient client = web(a).getWebViewClient();
        // With checks on, starting an activity that nothing resolves throws
        // ActivityNotFoundException, which drives the app-missing fallback.
        shadowOf(app).checkActivities(true);
        // Registers a viewer for the market scheme so that the fallback intent resolves.
        installViewer(new ComponentName("com.android.vending", "com.android.vending.Store"), "market");
        // An intent URI: host and path pay?x=1, the real scheme ispmobile, and the target package
        // given by package=.
        String isp = "intent://pay?x=1#Intent;scheme=ispmobile;package=kvp.jjy.MispAndroid320;end";
        // app missing: its market page
        assertTrue(client.shouldOverrideUrlLoading(a.mWebView, isp));
        Intent market = shadowOf(app).getNextStartedActivity();
        assertEquals("market://details?id=kvp.jjy.MispAndroid320", market.getDataString());
        // app found: the parsed intent
        installViewer(new ComponentName("kvp.jjy.MispAndroid320", "kvp.jjy.MispAndroid320.Main"), "ispmobile");
        assertTrue(client.shouldOverrideUrlLoading(a.mWebView, isp));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals("ispmobile://pay?x=1", started.getDataString());
        assertEquals("kvp.jjy.MispAndroid320", started.getPackage());
        // the page can't aim the intent at a component of its choice
        assertTrue(client.shouldOverrideUrlLoading(a.mWebView, "intent://pay#Intent;scheme=ispmobile;component=dralalia.app/.ui.activity.MainActivity;end"));
        // The started intent has its component cleared.
        assertNull(shadowOf(app).getNextStartedActivity().getComponent());
        // no mail app: a toast
        client.shouldOverrideUrlLoading(a.mWebView, "mailto:help@cafe.example");
        assertEquals(a.getString(R.string.msg_no_mail_app), ShadowToast.getTextOfLatestToast());
        // With checks off, starts are only recorded, so an empty queue below means nothing was
        // started.
        shadowOf(app).checkActivities(false);
        // "Z.k=v" is an extra with an unknown type prefix, which makes Intent.parseUri throw
        // URISyntaxException; the URL is still reported as handled.
        assertTrue(client.shouldOverrideUrlLoading(a.mWebView, "intent://x#Intent;Z.k=v;end"));
        assertNull(shadowOf(app).getNextStartedActivity()); // a bad URI is swallowed
        // An http link to the market web host is handed to an outside viewer unchanged instead of
        // loading in the web view.
        assertTrue(client.shouldOverrideUrlLoading(a.mWebView, "http://market.android.com/details?id=com.ahnlab.v3mobileplus"));
        assertEquals("http://market.android.com/details?id=com.ahnlab.v3mobileplus",
                shadowOf(app).getNextStartedActivity().getDataString());
        // other schemes load in the web view
        assertFalse(client.shouldOverrideUrlLoading(a.mWebView, "dralalia://app/dralalia_stamp"));
        idle(10);
        assertEquals("dralalia://app/dralalia_stamp", web(a).getLastLoadedUrl());
    }

    @Test
    public void windowBridgesCloseWithTheRedirectAndCallBack() {
        // commit() writes synchronously, so the token and location are in place before the bridges
        // read them.
        RootDetector.INSTANCE.getPrefs().edit().putString("FCM_TOKEN", "tok").putString("GEO_LOCATION",
                "{\"lat\":37.5,\"lon\":127.0}").commit();
        WebViewActivity a = openOrder();
        WebAppBridge android = (WebAppBridge) web(a).getJavascriptInterface("android");
        // The callback name is taken from the JSON argument; the token is passed as a quoted
        // string, the location as two bare numbers.
        android.getPushToken("{\"callback\":\"onToken\"}");
        idle(10);
        assertEquals("javascript:onToken('tok')", web(a).getLastLoadedUrl());
        android.fn_location("{\"callback\":\"onGeo\"}");
        idle(10);
        assertEquals("javascript:onGeo(37.5,127.0)", web(a).getLastLoadedUrl());
        android.toast("hello");
        idle(10);
        assertEquals("hello", ShadowToast.getTextOfLatestToast());
        // Closing returns RESULT_OK with the ScriptData redirect URL in STRING_DATA.
        android.fn_winClose();
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals(page("/app/web/smartorder/done"), shadowOf(a).getResultIntent().getStringExtra("STRING_DATA"));
        assertTrue(a.isFinishing());

        WebViewActivity b = openOrder();
        WebAppWindowBridge hybrid = (WebAppWindowBridge) web(b).getJavascriptInterface("hybrid");
        // getHtml is only called here; nothing about it is asserted.
        hybrid.getHtml("<html/>");
        hybrid.toast("bye");
        idle(10);
        assertEquals("bye", ShadowToast.getTextOfLatestToast());
        // On this bridge the redirect comes from the JSON argument, not from ScriptData.
        hybrid.fn_winClose("{\"redirectUrl\":\"/app/web/mypage\"}");
        assertEquals(Activity.RESULT_OK, shadowOf(b).getResultCode());
        assertEquals("/app/web/mypage", shadowOf(b).getResultIntent().getStringExtra("STRING_DATA"));
        assertTrue(b.isFinishing());

        WebViewActivity c = openOrder();
        ((WebAppBridge) web(c).getJavascriptInterface("android")).finish();
        assertTrue(c.isFinishing());
    }

    @Test
    public void paymentResultDialogs() {
        WebViewActivity a = openOrder();
        ((WebViewJsBridge) web(a).getJavascriptInterface("TeleditApp")).BestClose();
        assertTrue(a.isFinishing());

        WebViewActivity b = openOrder();
        ((WebViewJsBridge) web(b).getJavascriptInterface("TeleditApp")).Result("");
        idle(10);
        assertEquals(b.getString(R.string.dlg_msg_unknown_error), click(b, "COMMON_ALERT_TAG", R.id.btn_second));
        assertTrue(b.isFinishing());

        WebViewActivity c = openOrder();
        ((WebViewJsBridge) web(c).getJavascriptInterface("TeleditApp")).Result("30001|잔액 부족");
        idle(10);
        assertEquals("잔액 부족", click(c, "COMMON_ALERT_TAG", R.id.btn_second));
        assertTrue(c.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(c).getResultCode());
    }

    @Test
    public void paidOrderFromHomeReturnsResultAndHomeLoadsRedirect() throws Exception {
        MainActivity main = launchToHome(null);
        HomeFragment home = (HomeFragment) top(main);
        // The home bridge starts WebViewActivity for a result; its intent is taken from the shadow
        // instead of being launched by the framework.
        home.getJsBridge().fn_winOpen("{\"link\":\"" + page("/app/web/chargecard/pay") + "\",\"redirectUrl\":\"/app/web/smartorder/done\"}");
        // The recorded intent and request code are kept so that receiveResult below matches the
        // original request.
        Intent sent = shadowOf(main).getNextStartedActivityForResult().intent;
        WebViewActivity d = open(sent);
        assertEquals(page("/app/web/chargecard/pay"), web(d).getLastLoadedUrl());
        ((WebViewJsBridge) web(d).getJavascriptInterface("TeleditApp")).Result("20000|결제 완료");
        idle(10);
        assertEquals("결제 완료", click(d, "COMMON_ALERT_TAG", R.id.btn_second));
        assertTrue(d.isFinishing());
        // Code 20000 ends with RESULT_OK, the whole result string in PAYMENT_RESULT, and the
        // redirect in STRING_DATA.
        assertEquals(Activity.RESULT_OK, shadowOf(d).getResultCode());
        Intent result = shadowOf(d).getResultIntent();
        assertEquals("20000|결제 완료", result.getStringExtra("PAYMENT_RESULT"));
        assertEquals("/app/web/smartorder/done", result.getStringExtra("STRING_DATA"));
        // Delivers the result to MainActivity, after which home loads the relative redirect
        // resolved against the web host.
        shadowOf(main).receiveResult(sent, Activity.RESULT_OK, result);
        idle(10);
        assertEquals(page("/app/web/smartorder/done"), shadowOf((WebView) home.getWebView()).getLastLoadedUrl());
    }

    /**
     * Builds a JsResult wired to this receiver; answer stays null until confirm or cancel
     * completes it, then holds getResult().
     */
    private static class Js implements JsResult.ResultReceiver {
        Boolean answer;
        final JsResult result = new JsResult(this);
        @Override public void onJsResultComplete(JsResult r) { answer = r.getResult(); }
    }

    @Test
    public void chromeClientDialogsPopupWindowAndProgress() {
        WebViewActivity a = openOrder();
        AppChromeClient chrome = (AppChromeClient) web(a).getWebChromeClient();
        Js alert = new Js();
        assertTrue(chrome.onJsAlert(a.mWebView, page(""), "알림", alert.result));
        idle(10);
        assertEquals("알림", click(a, "COMMON_ALERT_TAG", R.id.btn_second));
        // Confirming an alert completes it with true.
        assertEquals(true, alert.answer);
        Js ok = new Js(), no = new Js();
        chrome.onJsConfirm(a.mWebView, page(""), "확인?", ok.result);
        idle(1100);
        click(a, "COMMON_CONFIRM_TAG", R.id.btn_second);
        assertEquals(true, ok.answer);
        chrome.onJsConfirm(a.mWebView, page(""), "확인?", no.result);
        idle(1100);
        click(a, "COMMON_CONFIRM_TAG", R.id.btn_first);
        // The cancel is checked through the shadow because answer alone would only read false.
        assertTrue(shadowOf(no.result).wasCancelled());

        // The transport is an inner class of WebView, so it is created on the activity's web view
        // and sent as the message's obj.
        WebView.WebViewTransport transport = a.mWebView.new WebViewTransport();
        Message msg = Message.obtain(new Handler(Looper.getMainLooper()), 1, transport);
        // onCreateWindow returns true and puts a new WebView into the transport.
        assertTrue(chrome.onCreateWindow(a.mWebView, false, true, msg));
        assertNotNull(transport.getWebView());

        View progress = a.findViewById(R.id.pb_progress);
        progress.setVisibility(View.VISIBLE);
        // At 100 percent progress the bar is hidden.
        chrome.onProgressChanged(a.mWebView, 100);
        assertEquals(View.GONE, progress.getVisibility());
    }

    private static boolean back(WebViewActivity a) {
        // Sends a back key-down to the activity's key listener on its web view and returns whether
        // the key was handled.
        return a.onKey(a.mWebView, KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void backKeyClosesPaymentPagesAndGoesBackElsewhere() {
        // On each of these paths back closes the popup instead of stepping back in history.
        String[] closing = {"/orderinfo/confirm?id=1", "/Danal/WebAuth/Web/Start.php", "/app/redirect", "/app/web/chargecard/pay", "/order_info/7"};
        for (String path : closing) {
            WebViewActivity a = openOrder();
            a.mWebView.loadUrl(page(path));
            // History is marked as available so that finishing here cannot come from an empty back
            // stack.
            web(a).setCanGoBack(true);
            assertTrue(back(a));
            assertTrue(path, a.isFinishing());
            // goBack is never invoked on these paths.
            assertEquals(0, web(a).getGoBackInvocations());
        }
        WebViewActivity b = openOrder();
        b.mWebView.loadUrl(page("/app/web/menu"));
        web(b).setCanGoBack(true);
        assertTrue(back(b));
        assertEquals(1, web(b).getGoBackInvocations());
        assertFalse(b.isFinishing());
        // With no history left, back finishes the activity.
        web(b).setCanGoBack(false);
        assertTrue(back(b));
        assertTrue(b.isFinishing());
    }

    /** Installs an app whose activity views URLs of the scheme. */
    private void installViewer(ComponentName activity, String scheme) {
        // CATEGORY_DEFAULT is needed because implicit startActivity resolution only matches
        // activities whose filter has it.
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addDataScheme(scheme);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // The activity must be registered before a filter can be attached to it.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(activity);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(activity, filter);
    }
}
