/*
 * Callback for SplashFragment dialogs and the first-launch item, where selector picks the action
 * taken on invoke. Selector 0 marks first launch done and requests runtime permissions through
 * RxPermission wrapped in an RxJava Single. It uses the API 33 permission list on Android 13 and
 * newer and the legacy list otherwise. Selectors 1 and 2 handle the update dialogs, and every
 * other selector closes the app's activities. For every selector except 0, which must be a Number
 * button index, or the cast throws.
 */
package app.ui.callback

import android.os.Build
import android.view.View
import app.data.AppPermissions
import app.data.RootDetector
import app.permission.RxPermission
import app.rx.SubscribeLambda
import app.ui.FunctionConsumer
import app.ui.PermissionResultHandler
import dralalia.app.R
import dralalia.app.ui.frag.home.SplashFragment
import io.reactivex.Single
import java.util.Arrays
import kotlin.jvm.internal.Lambda

class SplashActionLambda(
    private val fragment: SplashFragment,
    private val selector: Int,
) : Lambda<Unit>(1), Function1<Any?, Unit> {
    override fun invoke(which: Any?) {
        when (selector) {
            0 -> {
                fragment.findView(R.id.rl_newbie_item)?.visibility = View.GONE

                // Records FIRST_TIME_LAUNCH_FLAG as "N" synchronously before any permission prompt
                // appears.
                RootDetector.prefs?.edit()?.putString("FIRST_TIME_LAUNCH_FLAG", "N")?.commit()

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    val permissionRequest = RxPermission(fragment.requireActivity())
                        .setRationaleTitle(fragment.getString(R.string.app_name))
                        .setRationaleMessage(fragment.getString(R.string.msg_perm_rationale))
                        .setPermissions(*Arrays.copyOf(AppPermissions.PERMISSIONS_API33, 7))
                    // SubscribeLambda bridges the permission request into the Single; success goes
                    // to handler 2 and errors to handler 3.
                    Single.create(SubscribeLambda(22, permissionRequest))
                        .subscribe(
                            FunctionConsumer(PermissionResultHandler(fragment, 2), 2),
                            FunctionConsumer(PermissionResultHandler(fragment, 3), 3)
                        )
                } else {
                    val permissionRequest = RxPermission(fragment.requireActivity())
                        .setRationaleTitle(fragment.getString(R.string.app_name))
                        .setRationaleMessage(fragment.getString(R.string.msg_perm_rationale))
                        .setPermissions(*Arrays.copyOf(AppPermissions.PERMISSIONS_LEGACY, 6))
                    // Legacy path: the same bridge, with success routed to handler 4 and errors to
                    // handler 5.
                    Single.create(SubscribeLambda(22, permissionRequest))
                        .subscribe(
                            FunctionConsumer(PermissionResultHandler(fragment, 4), 4),
                            FunctionConsumer(PermissionResultHandler(fragment, 5), 5)
                        )
                }
            }

            // Forced update: every button opens the market page.
            1 -> {
                (which as Number).toInt()
                fragment.openMarketPage()
            }

            2 -> {
                val buttonId = (which as Number).toInt()
                // Button index 0 means update; any other index continues as if no update were
                // pending.
                if (buttonId == 0) {
                    fragment.openMarketPage()
                } else {
                    val isFirst = fragment.isFirstTimeLaunch
                    fragment.findView(R.id.rl_newbie_item)?.apply {
                        visibility = if (isFirst) View.VISIBLE else View.GONE
                    }
                    if (!isFirst) {
                        // Not a first launch, so the splash screen moves on after 3000 ms.
                        fragment.postDelayedNavigation(3000L)
                    }
                }
            }

            3 -> {
                (which as Number).toInt()
                // Selectors 3, 4, 5 and any other value all call finishAffinity, closing every
                // activity in this task.
                fragment.requireActivity().finishAffinity()
            }

            4 -> {
                (which as Number).toInt()
                fragment.requireActivity().finishAffinity()
            }

            5 -> {
                (which as Number).toInt()
                fragment.requireActivity().finishAffinity()
            }

            else -> {
                (which as Number).toInt()
                fragment.requireActivity().finishAffinity()
            }
        }
    }
}
