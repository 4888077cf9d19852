package app.common

import android.webkit.CookieManager
import android.webkit.WebView
import androidx.fragment.app.Fragment
import app.data.RootDetector
import dralalia.app.R
import dralalia.app.ui.frag.home.HomeFragment

/**
 * kind 12: target is the splash fragment; HomeFragment replaces it in MainActivity's container.
 * kind 5: target is a list of "name=value" headers; each is set as a cookie of the web host.
 * kind 4: target is the popup web view whose payment call failed; the page is loaded again.
 * Other kinds do nothing.
 */
class HeaderInjector(private val kind: Int, private val target: Any?) : Runnable {

    override fun run() {
        when (kind) {
            12 -> {
                // Posted with a delay: a splash that has left its activity in the meantime moves nowhere.
                val activity = (target as Fragment).activity ?: return
                activity.supportFragmentManager.beginTransaction()
                    .replace(R.id.container, HomeFragment())
                    .commitAllowingStateLoss()
            }
            5 -> {
                val manager = CookieManager.getInstance()
                manager.setAcceptCookie(true)
                val url = RootDetector.getWebUrl()
                for (header in target as List<*>) {
                    manager.setCookie(url, header.toString())
                }
                manager.flush()
            }
            4 -> {
                (target as WebView).reload()
            }
            else -> {
            }
        }
    }
}
