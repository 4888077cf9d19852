/*
 * Keeps the running Application in a static field set in onCreate, and opens the private
 * preferences only when none were assigned earlier.
 */
package dralalia.app

import android.app.Application
import app.data.RootDetector

class DkApp : Application() {

    companion object {
        lateinit var instance: DkApp
    }


    override fun onCreate() {
        super.onCreate()
        instance = this

        // preference 초기화
        if (RootDetector.prefs == null) {
            RootDetector.prefs =
                getSharedPreferences("DRALALIA_APP_PREF", MODE_PRIVATE)
        }
    }

}
