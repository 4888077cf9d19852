package dralalia.app.ui;

import static org.junit.Assert.assertTrue;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import dralalia.app.R;
import dralalia.app.ui.activity.MainActivity;
import dralalia.app.ui.frag.home.SplashFragment;
import standin.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    @Test
    public void mainActivityShowsTheSplash() throws Exception {
        ApiServer.start();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Fragment top = activity.getSupportFragmentManager().findFragmentById(R.id.container);
        assertTrue(top instanceof SplashFragment);
        assertTrue(activity.findViewById(R.id.splash_logo).isShown());
    }
}
