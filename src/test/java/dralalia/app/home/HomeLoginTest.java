/*
 * Tests the native login form on the home screen, the menu entries that toggle it, and the
 * back-key handling of the home page. `login` presses the button, waits, and returns the alert
 * message. A null result is taken as success, which is then checked through the stored token, the
 * cookie and the reloaded page. The back tests load a page, press back, and check which page
 * follows, when the web view goes back, and when the activity finishes.
 */
package dralalia.app.home;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.data.RootDetector;
import app.dialog.SingleButtonDialog;
import app.jsbridge.WebScriptBridge;
import dralalia.app.R;
import login.LoginViewModel;

@RunWith(RobolectricTestRunner.class)
public class HomeLoginTest extends HomeCase {
    /**
     * Writes both inputs. The view model follows them, as the first test shows.
     */
    private void type(String id, String password) {
        ((EditText) view(R.id.login_id_input)).setText(id);
        ((EditText) view(R.id.login_password_input)).setText(password);
    }

    /** Presses login and returns the message of the alert it ends with, or null. */
    private String login() throws Exception {
        // Waits long enough for the request to return. It then dismisses the alert so the next
        // call finds no stale dialog.
        click(R.id.res_0x7f0a011c_layout_login_btn_login);
        runFor(1500);
        SingleButtonDialog alert = (SingleButtonDialog) dialog("COMMON_ALERT_TAG");
        if (alert == null) return null;
        alert.dismissNow();
        return alert.getMessage();
    }

    @Test
    public void nativeLoginStoresTheSessionOrShowsTheError() throws Exception {
        openHome();
        type("dralalia01", "wrong1234");
        // The model mirrors the inputs. The password is held as an array, which is why it is
        // turned back into a String here.
        LoginViewModel model = home.getDralaLiaViewModel();
        assertEquals("dralalia01", model.getUserId().toString());
        assertEquals("wrong1234", new String(model.getPassword()));

        // the progress as each posted result leaves it: shown while loading, hidden on the answer
        List<Integer> progress = new ArrayList<>();
        // Records the progress bar's visibility each time a login result is posted. A loading
        // result followed by the answer gives `[VISIBLE, GONE]`.
        model.getLoginResult().observe(home.getViewLifecycleOwner(), r -> progress.add(view(R.id.pb_progress).getVisibility()));
        click(R.id.res_0x7f0a011c_layout_login_btn_login);
        runFor(1500);
        assertEquals(List.of(View.VISIBLE, View.GONE), progress);
        SingleButtonDialog alert = (SingleButtonDialog) dialog("COMMON_ALERT_TAG");
        // A wrong password ends in the authentication error.
        assertEquals(app.getString(R.string.err_auth), alert.getMessage());
        alert.dismissNow();
        // An empty id fails the input check before any token is stored.
        type("", "coffee1234");
        assertEquals(app.getString(R.string.err_input), login());
        assertEquals("", RootDetector.INSTANCE.getPrefs().getString("JWT_TOKEN", ""));

        type("dralalia01", "coffee1234");
        // On success there is no alert. The token is stored on its own and inside
        // `USER_LOGIN_DATA`, the form hides and empties, the token goes out as a cookie, and the
        // page reloads once at the home URL.
        assertNull(login());
        String jwt = RootDetector.INSTANCE.getPrefs().getString("JWT_TOKEN", "");
        assertFalse(jwt.isEmpty());
        assertTrue(RootDetector.INSTANCE.getPrefs().getString("USER_LOGIN_DATA", "").contains(jwt));
        assertFalse(formShown());
        assertEquals("", ((EditText) view(R.id.login_id_input)).getText().toString());
        assertTrue(cookies().contains("X-DRALALIA-ACCESS-TOKEN=" + jwt));
        assertEquals(1, web.getReloadInvocations());
        assertEquals(host, url());

        // a direct login from the page goes to its redirect
        ((WebScriptBridge) web.getJavascriptInterface("android"))
                .fn_directLogin("{\"loginId\":\"latte77\",\"loginPw\":\"milk2024\",\"redirectUrl\":\"/mypage/stamp\"}");
        runFor(1500);
        // A relative `redirectUrl` is loaded under the home host.
        assertEquals(host + "/mypage/stamp", url());
    }

    @Test
    public void menuClicksLoadPagesAndToggleTheForm() throws Exception {
        openHome();
        InputMethodManager keyboard = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Menus and paths are paired by index: join, find id, find password.
        int[] menus = {R.id.res_0x7f0a003e_browse_item_join, R.id.res_0x7f0a003d_browse_item_find_id, R.id.res_0x7f0a0042_browse_item_find_pw};
        String[] paths = {"/join/step1", "/join/findId", "/join/findPw"};
        for (int i = 0; i < paths.length; i++) {
            // Opens the keyboard first, so each menu click can be checked to close it.
            keyboard.showSoftInput(view(R.id.login_id_input), 0);
            click(menus[i]);
            assertEquals(host + paths[i], url());
            assertFalse(formShown());
            assertFalse(shadowOf(keyboard).isSoftInputVisible());
            // The repost entry brings the login form back after each page.
            click(R.id.res_0x7f0a0043_browse_item_repost);
            assertTrue(formShown());
        }
    }

    /**
     * Loads the page first, because the back rule depends on the URL showing when back is pressed.
     */
    private void back(String path) {
        home.getWebView().loadUrl(host + path);
        activity.onBackPressed();
        idle();
    }

    @Test
    public void backKeyFollowsThePageRules() throws Exception {
        openHome();
        // On each of these paths, back goes to the home URL. The path is the assertion message, so
        // a failure names the page.
        for (String path : new String[] {"/order/info/", "/pay", "/order", "/mypage", "/menu"}) {
            back(path);
            assertEquals(path, host, url());
        }
        // On any other page that has history, back goes back in the web view.
        web.setCanGoBack(true);
        back("/event/3");
        assertEquals(1, web.getGoBackInvocations());

        // At the root, back shows the exit toast instead of finishing.
        back("/");
        assertEquals(app.getString(R.string.back_press_exit_app), ShadowToast.getTextOfLatestToast());
        // Pressing again only after 2.1 s counts as a new first press: a second toast and no
        // finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        activity.onBackPressed();
        idle();
        assertFalse(activity.isFinishing());
        assertEquals(2, ShadowToast.shownToastCount());

        // the web view's own back key, as the page has the focus
        View.OnKeyListener keys = ReflectionHelpers.getField(ReflectionHelpers.getField(home.getWebView(), "mListenerInfo"), "mOnKeyListener");
        home.getWebView().loadUrl(host + "/mypage");
        // Key-up is not consumed. Key-down on `/mypage` loads the home URL. A second key-down, now
        // at the home URL, finishes the activity.
        assertFalse(keys.onKey(home.getWebView(), KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
        assertTrue(keys.onKey(home.getWebView(), KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(host, url());
        keys.onKey(home.getWebView(), KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
    }
}
