/*
 * Serves as the entry screen that turns incoming launch data into a shared PushData record in
 * PushHolder.dataHolder.pushData, with fromBackground set. Both push-notification extras and one
 * custom-scheme deep link feed that record. initViews runs at creation and onNewIntent on later
 * deliveries. Each calls handlePushExtras before handleDeepLink, so a matching deep link replaces
 * whatever the extras wrote. Startup also stores the app version name in preferences and starts
 * Firebase messaging, and the back key sends a local broadcast instead of closing the screen.
 */
package dralalia.app.ui.activity

import push.PushHolder

import app.ui.PortraitActivity

import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Bundle
import android.util.DisplayMetrics

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.google.firebase.FirebaseApp
import com.google.firebase.messaging.FirebaseMessaging

import dralalia.app.R
import dralalia.app.rest.model.common.PushData

import app.data.ScreenUtils
import app.data.RootDetector

import app.log.DebugLog

class MainActivity : PortraitActivity() {

    companion object {
        const val DEFAULT_FLAG = 0

        /**
         * Copies a fixed set of string extras into a new PushData; a missing key leaves that field
         * null, and a null Bundle leaves the shared pushData untouched.
         */
        fun handlePushExtras(extras: Bundle?) {
            if (extras != null) {
                extras.keySet().forEach {
                    extras.get(it).toString()
                    DebugLog.log()
                }
                PushHolder.dataHolder.pushData = PushData().apply {
                    pushHistoryId = extras.getString("push_history_id")
                    pushSubType = extras.getString("push_sub_type")
                    pushType = extras.getString("push_type")
                    body = extras.getString("body")
                    link = extras.getString("link")
                    image = extras.getString("image")
                    title = extras.getString("title")
                    pushImg = extras.getString("push_img")
                    fromBackground = true
                }
            }
        }

        fun handleDeepLink(intent: Intent) {
            intent.data?.let { uri ->
                if (uri.scheme == "dralalia" && uri.host == "app") {
                    val path = uri.path?.removePrefix("/")
                    when (path) {
                        "dralalia_stamp" -> {
                            PushHolder.dataHolder.pushData = PushData().apply {
                                link = "https://front.cafe.example/mypage/stamp"
                                fromBackground = true
                            }
                            DebugLog.logger.log()
                        }
                        else -> {
                            DebugLog.logger.log()
                        }
                    }
                }
            }
        }

    }

    override fun initViews() {
        supportActionBar?.hide()
        val metrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(metrics)
        val heightPixels = metrics.heightPixels
        ScreenUtils.convertPixels(this, metrics.widthPixels)
        ScreenUtils.convertPixels(this, heightPixels)
        DebugLog.log()
        DebugLog.log()
        DebugLog.log()
        val context = applicationContext
        // Stays null if the package lookup throws NameNotFoundException, which makes verName fall
        // back to unknown.
        var info: PackageInfo? = null
        try {
            info = context.packageManager.getPackageInfo(
                context.packageName, PackageManager.GET_META_DATA
            )
        } catch (e: PackageManager.NameNotFoundException) {
        }
        val verName: String = info?.versionName ?: "unknown"
        // commit writes synchronously; when prefs is null the safe calls skip the write entirely.
        RootDetector.prefs?.edit()?.putString("APP_VERSION", verName)?.commit()
        handlePushExtras(intent.extras)
        handleDeepLink(intent)

        FirebaseApp.initializeApp(applicationContext)
        // Token retrieval is asynchronous, and only a successful result reaches the log call.
        FirebaseMessaging.getInstance().token.addOnCompleteListener { task ->
            if (task.isSuccessful) {
                DebugLog.log()
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_main
    }

    /**
     * super is not called, so this method does not close the activity; in-process receivers
     * registered for the onBackPressed action decide what happens.
     */
    override fun onBackPressed() {
        val intent = Intent("onBackPressed")
        LocalBroadcastManager.getInstance(applicationContext).sendBroadcast(intent)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // A null intent makes both handlers do nothing here.
        handlePushExtras(intent?.extras)
        intent?.let { handleDeepLink(it) }
    }
}
