/*
 * Logs in through `LoginViewModel` against the local `ApiServer`, which records the last request
 * it received. The login outcome is checked through the posted `Resource`, and the app headers
 * through that recorded request. Launching first makes the splash store the signed `Authorization`
 * header that the interceptor sends. Storing a JWT makes the next request carry it as a bearer
 * token. Changing the server's HMAC key turns a login that succeeded before into a server error.
 */
package dralalia.app.launch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.data.RootDetector;
import app.data.Resource;
import app.data.Status;
import app.network.ApiClient;
import dralalia.app.AppHarness;
import dralalia.app.R;
import dralalia.app.rest.model.res.LoginRes;
import login.LoginViewModel;
import okhttp3.mockwebserver.RecordedRequest;
import standin.ApiServer;

/** ApiClient, AppApi and AuthInterceptor against the stand-in server, through LoginViewModel.login. */
@RunWith(RobolectricTestRunner.class)
public class LoginApiTest extends AppHarness {
    @Test
    public void loginChecksInputAndSendsAppHeaders() throws Exception {
        launch(null); // the splash stores the signed Authorization header
        // Started after the launch, so the login requests below are the ones recorded.
        ApiServer server = ApiServer.start();
        LoginViewModel vm = new LoginViewModel(ApiClient.getApi());
        // An empty id or password fails with the input error, and a wrong password with the
        // authentication error.
        assertEquals(app.getString(R.string.err_input), login(vm, "", "coffee1234").getMessage());
        assertEquals(app.getString(R.string.err_input), login(vm, "dralalia01", "").getMessage());
        assertEquals(app.getString(R.string.err_auth), login(vm, "dralalia01", "coffee9999").getMessage());

        Resource<?> ok = login(vm, "dralalia01", "coffee1234");
        assertEquals(Status.SUCCESS, ok.getStatus());
        LoginRes res = (LoginRes) ok.getData();
        // The stored user name is decoded for display.
        assertEquals("김하늘", res.decodeUserName());
        assertTrue(new LoginRes().string().endsWith("userName=null, userName(decode)=)")); // no user_name
        assertEquals(1200, res.getRewardPoint());
        RecordedRequest request = server.lastRequest;
        // Without a stored JWT, no access-token header is sent. The app version header is `2.5.3`.
        assertEquals(RootDetector.INSTANCE.getPrefs().getString("APP_AUTHORIZATION", null), request.getHeader("Authorization"));
        assertEquals("2.5.3", request.getHeader("X-dralalia-app-version"));
        assertNull(request.getHeader("X-dralalia-access-token"));

        // Once the JWT is stored, it is sent as `Bearer <token>`.
        RootDetector.INSTANCE.getPrefs().edit().putString("JWT_TOKEN", res.getAccessToken()).commit();
        assertEquals(Status.SUCCESS, login(vm, "latte77", "milk2024").getStatus());
        assertEquals("Bearer " + res.getAccessToken(), server.lastRequest.getHeader("X-dralalia-access-token"));

        server.data().getAsJsonObject("client").addProperty("hmac_key", "another key");
        // The key is restored in `finally`, so a failed assertion leaves the server data as it
        // was.
        try {
            assertEquals(app.getString(R.string.err_server), login(vm, "latte77", "milk2024").getMessage());
        } finally {
            server.data().getAsJsonObject("client").addProperty("hmac_key", "YOUR_HMAC_KEY");
        }
    }

    /** Logs in with the id and password and waits for the answer. */
    private Resource<?> login(LoginViewModel vm, String id, String password) throws InterruptedException {
        // Sets the input, starts the request, and runs the main looper so the loading result is
        // posted.
        vm.setUserId(id);
        vm.setPassword(password);
        vm.login(app);
        shadowOf(Looper.getMainLooper()).idle(); // the result is posted to the main thread
        Resource<?> result;
        // Polls while the result is `LOADING`, at most 100 times with `runFor(50)` each. If the
        // answer never comes, the last, still loading, value is returned.
        for (int i = 0; (result = (Resource<?>) vm.getLoginResult().getValue()).getStatus() == Status.LOADING && i < 100; i++) {
            runFor(50);
        }
        return result;
    }
}
