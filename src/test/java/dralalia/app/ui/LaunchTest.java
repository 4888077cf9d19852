/*
 * Launches MainActivity through the harness with no launch argument and checks that the harness's
 * top fragment is a SplashFragment and the splash logo is on screen.
 */
package dralalia.app.ui;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import dralalia.app.AppHarness;
import dralalia.app.R;
import dralalia.app.ui.activity.MainActivity;
import dralalia.app.ui.frag.home.SplashFragment;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest extends AppHarness {
    @Test
    public void mainActivityShowsTheSplash() throws Exception {
        MainActivity activity = launch(null);
        assertTrue(top(activity) instanceof SplashFragment);
        // isShown is true only when the view and all its ancestors are visible and it is attached
        // to a window, so a hidden splash container also fails this check.
        assertTrue(activity.findViewById(R.id.splash_logo).isShown());
    }
}
