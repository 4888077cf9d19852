/*
 * Locks the screen to portrait, then sets getLayoutId's layout as content and calls initViews, all
 * from a final onCreate. A back press pops the fragment back stack first and leaves the screen
 * only when the stack is empty.
 */
package app.ui

import android.content.pm.ActivityInfo
import android.os.Bundle

abstract class PortraitActivity : AbstractContentActivity() {

    final override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        try {
            // An IllegalStateException from this request is ignored, so content setup still runs.
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        } catch (ignored: IllegalStateException) {
        }
        setContentView(getLayoutId())
        initViews()
    }

    override fun onBackPressed() {
        val fragmentManager = supportFragmentManager
        // pop the fragment back stack while it has entries, otherwise leave the screen
        if (fragmentManager.backStackEntryCount > 0) {
            fragmentManager.popBackStack()
        } else {
            super.onBackPressed()
        }
    }
}
