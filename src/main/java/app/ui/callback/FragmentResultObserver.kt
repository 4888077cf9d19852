/*
 * Observes Resource values and drives one of two screens, chosen by mode: 0 treats the target as
 * HomeFragment and handles a login result, and any other value treats it as SplashFragment and
 * handles a system-info result. Each branch switches on the resource status. LOADING shows a
 * progress bar, ERROR hides it and shows a dialog, SUCCESS hides it and acts on the data, and any
 * other status only hides it. On login success the token and login JSON go into shared preferences
 * before the web view reloads and a target URL is loaded. On splash success the installed version
 * code decides between update dialogs, a system notice, or carrying on.
 */
package app.ui.callback

import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.text.TextUtils
import android.view.View
import androidx.lifecycle.Observer
import app.data.JsonUtils
import app.data.RootDetector
import app.data.Resource
import app.data.Status
import app.dialog.SingleButtonDialog
import app.dialog.TwoButtonDialog
import app.log.DebugLog
import app.ui.BaseFragment
import dralalia.app.R
import dralalia.app.rest.model.res.LoginRes
import dralalia.app.rest.model.res.SysInfo
import dralalia.app.ui.frag.home.HomeFragment
import dralalia.app.ui.frag.home.SplashFragment
import common.SessionMode

/**
 * mode must match the concrete type of target, because each branch casts target without a check
 * and a mismatch throws ClassCastException.
 */
class FragmentResultObserver(
    private val target: BaseFragment<*>,
    private val mode: Int,
) : Observer<Any?> {
    override fun onChanged(value: Any?) {
        // The unchecked cast assumes every emitted value is a Resource; any other type fails here.
        val resource = value as Resource<Any>
        when (mode) {
            0 -> {
                with(target as HomeFragment) {
                    when (resource.status) {
                        Status.SUCCESS -> {
                            hideView(R.id.pb_progress)

                            // When the data is null, the safe calls below leave jwtToken empty and
                            // userLoginData null.
                            val loginRes = resource.data as LoginRes?
                            loginRes?.string()
                            DebugLog.log()

                            var jwtToken = ""
                            var userLoginData: String? = null
                            loginRes?.run {
                                userLoginData = JsonUtils.toJson(this)
                                jwtToken = accessToken

                                // commit writes synchronously on this thread rather than deferring
                                // like apply, so the token is stored before the steps that follow.
                                RootDetector.prefs?.edit()?.putString("JWT_TOKEN", jwtToken)?.commit()
                            }
                            // This sits outside the run block, so USER_LOGIN_DATA is written even
                            // when loginRes is null, with a null value.
                            RootDetector.prefs?.edit()?.putString("USER_LOGIN_DATA", userLoginData)?.commit()

                            clearInputs()

                            setLoginFormVisible(false)

                            // Applies cookies for the LOGIN session mode before the current page
                            // is reloaded.
                            applySessionCookies(SessionMode.LOGIN)

                            webView?.reload()

                            clearInputs()

                            val scriptData = scriptData
                            scriptData?.string()
                            DebugLog.log()

                            // With no script data, or an empty redirectUrl, the base web URL is
                            // loaded; otherwise the real redirect URL is resolved.
                            if (scriptData != null) {
                                if (!TextUtils.isEmpty(scriptData.redirectUrl)) {
                                    // A null real URL falls back to "/", which the next step maps
                                    // to the base web URL.
                                    val redirectUrl = scriptData.getRedirectRealUrl() ?: "/"
                                    // Example: "/" loads getWebUrl(); "/mypage" loads
                                    // buildWebUrl("/mypage"); a value starting with http loads
                                    // unchanged; an empty string loads "/" as is.
                                    val urlToLoad = when {
                                        "/".equals(redirectUrl, ignoreCase = true) -> RootDetector.getWebUrl()
                                        !TextUtils.isEmpty(redirectUrl) -> {
                                            // Any value beginning with "http" counts as absolute,
                                            // and that already includes every "https" value.
                                            if (!redirectUrl.startsWith("http") && !redirectUrl.startsWith("https")) {
                                                RootDetector.buildWebUrl(redirectUrl)
                                            } else {
                                                redirectUrl
                                            }
                                        }
                                        else -> "/"
                                    }
                                    loadUrl(urlToLoad)
                                } else {
                                    loadUrl(RootDetector.getWebUrl())
                                }
                            } else {
                                loadUrl(RootDetector.getWebUrl())
                            }
                        }

                        Status.ERROR -> {
                            hideView(R.id.pb_progress)
                            // The server message is preferred, with the generic error string as
                            // the fallback.
                            val message = resource.message ?: getString(R.string.error)

                            // Skips the dialog once the hosting activity is finishing; the OK
                            // handler discards the button index.
                            if (!requireActivity().isFinishing) {
                                showAlertDialog(
                                    message,
                                    getString(R.string.ok),
                                    IgnoreIntLambda.instance
                                )
                            }
                        }

                        Status.LOADING -> {
                            findView(R.id.pb_progress)?.visibility = View.VISIBLE
                        }

                        else -> {
                            // Any other status only hides the progress bar.
                            hideView(R.id.pb_progress)
                        }
                    }
                }
            }

            else -> {
                // Splash branch: the result carries system info that decides whether an update, a
                // notice or the normal start flow follows.
                with(target as SplashFragment) {
                    when (resource.status) {
                        Status.SUCCESS -> {
                            hideView(R.id.pb_progress_newbie)
                            // Null data is treated as a server error and reported with the generic
                            // server-error dialog.
                            val sysInfoRes = resource.data as SysInfo?

                            if (sysInfoRes != null) {
                                sysInfoRes.string()
                                DebugLog.log()

                                val context = requireContext()
                                var packageInfo: PackageInfo? = null
                                // A missing package leaves packageInfo null, so the local version
                                // code becomes -1.
                                try {
                                    packageInfo = context.packageManager.getPackageInfo(context.packageName, PackageManager.GET_META_DATA)
                                } catch (e: PackageManager.NameNotFoundException) {
                                    // 무시
                                }

                                // The installed version code is stored on the response before the
                                // update checks below run.
                                sysInfoRes.localVersionCode = packageInfo?.versionCode ?: -1

                                // Priority: an available update wins over a system notice, which
                                // wins over the normal start flow.
                                if (sysInfoRes.isVersionUpdate()) { // App 업데이트
                                    if (!requireActivity().isFinishing) {
                                        if (sysInfoRes.isForceUpdate) {
                                            // Forced update: a non-cancelable single-button dialog
                                            // whose action (selector 1) opens the market page on
                                            // any press.
                                            SingleButtonDialog(
                                                sysInfoRes.androidNotice,
                                                getString(R.string.ok),
                                                SplashActionLambda(this, 1)
                                            ).apply {
                                                isCancelable = false
                                                show(this@with.parentFragmentManager, "COMMON_CONFIRM_TAG")
                                            }
                                        } else { // 업데이트 사항은 있지만 버전 건너 뜀.
                                            // Optional update: selector 2 opens the market for
                                            // button 0 and otherwise continues the normal start
                                            // flow.
                                            TwoButtonDialog(
                                                sysInfoRes.androidNotice,
                                                getString(R.string.update),
                                                getString(R.string.cancel),
                                                SplashActionLambda(this, 2)
                                            ).apply {
                                                isCancelable = false
                                                show(this@with.parentFragmentManager, "COMMON_CONFIRM_TAG")
                                            }
                                        }
                                    }
                                } else {
                                    // System notice: selector 3 closes the app's activities once
                                    // the notice is acknowledged.
                                    if (sysInfoRes.isSystemNotice) {
                                        if (!requireActivity().isFinishing) {
                                            SingleButtonDialog(
                                                sysInfoRes.androidNotice,
                                                getString(R.string.ok),
                                                SplashActionLambda(this, 3)
                                            ).apply {
                                                isCancelable = false
                                                show(this@with.parentFragmentManager, "COMMON_CONFIRM_TAG")
                                            }
                                        }
                                    } else {
                                        // Normal flow: the newbie area shows only on first launch;
                                        // otherwise navigation is posted after 3000 ms.
                                        findView(R.id.rl_newbie_item)?.visibility =
                                            if (isFirstTimeLaunch) View.VISIBLE else View.GONE

                                        if (!isFirstTimeLaunch) {
                                            postDelayedNavigation(3000L)
                                        }
                                    }
                                }
                            } else {
                                // Error dialog for the null-data case.
                                showErrorDialog(getString(R.string.msg_server_error))
                            }
                        }

                        Status.ERROR -> {
                            hideView(R.id.pb_progress_newbie)
                            // The server message is used when present, else the generic
                            // server-error text.
                            val message = resource.message ?: getString(R.string.msg_server_error)

                            showErrorDialog(message)
                        }

                        Status.LOADING -> {
                            findView(R.id.pb_progress_newbie)?.visibility = View.VISIBLE
                        }

                        else -> {
                            // An unknown status still runs the normal start flow, so the splash
                            // screen can't stall.
                            hideView(R.id.pb_progress_newbie)
                            findView(R.id.rl_newbie_item)?.visibility =
                                if (isFirstTimeLaunch) View.VISIBLE else View.GONE

                            if (!isFirstTimeLaunch) {
                                postDelayedNavigation(3000L)
                            }
                        }
                    }
                }
            }
        }
    }
}
