/*
 * Receives broadcasts for HomeFragment, with mode choosing the single action it reacts to. 0 reads
 * the stored APP_AUTHORIZATION value on an authorization update, 1 forwards an onBackPressed
 * action to the fragment's back handling, and any other value turns a push-receive action into a
 * confirm dialog. Each mode matches one exact action string and ignores the rest.
 */
package app.ui.callback

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import app.data.RootDetector
import app.dialog.TwoButtonDialog
import push.PushHolder
import app.webview.WebViewResultLambda
import dralalia.app.R
import dralalia.app.ui.frag.home.HomeFragment

class HomeBroadcastReceiver(
    private val fragment: HomeFragment,
    private val mode: Int
) : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        when (mode) {
            0 -> {
                val action = intent?.action
                if ("AUTHORIZATION_UPDATE_ACTION".equals(action, ignoreCase = false)) {
                    val appAuthorization = RootDetector.prefs?.getString("APP_AUTHORIZATION", "")
                }
            }
            1 -> {
                val action = intent?.action
                if ("onBackPressed".equals(action)) {
                    fragment.handleBackPress()
                }
            }
            else -> {
                val action = intent?.action
                if ("dralalia.app.action.PUSH_RECEIVE_ACTION".equals(action, ignoreCase = false)) {
                    // Nothing is shown when no push data is held, or when the activity is
                    // finishing.
                    PushHolder.dataHolder.pushData?.also { data ->
                        if (!fragment.requireActivity().isFinishing) {
                            val message = "${data.title}\n\n${data.body}"
                            val onChoice = WebViewResultLambda(data, fragment)
                            // Title and body are joined by a blank line; the chosen button index
                            // is passed to WebViewResultLambda.
                            val commonConfirmDialog = TwoButtonDialog(
                                message,
                                fragment.getString(R.string.ok),
                                fragment.getString(R.string.cancel),
                                { which -> onChoice(which) }
                            )

                            commonConfirmDialog.isCancelable = false
                            fragment.parentFragmentManager.beginTransaction().run {
                                add(commonConfirmDialog, "COMMON_CONFIRM_TAG")
                                // commitAllowingStateLoss lets the dialog be added even after the
                                // fragment manager has saved state, at the cost of losing it on
                                // restore.
                                commitAllowingStateLoss()
                            }
                        }
                    }
                }
            }
        }
    }
}
