/*
 * Bundles several small callbacks into one function object. The constructor fixes an action code
 * and a target. Each invoke casts the target to the type that code expects and acts on it. Codes 0
 * to 3 return Unit, and any other code returns a new observer built from the argument.
 */
package app.listener

import android.view.View
import android.webkit.SslErrorHandler
import app.data.RootDetector
import app.dialog.SingleButtonDialog
import dralalia.app.ui.frag.home.HomeFragment
import androidx.navigation.NavBackStackEntry
import kotlin.jvm.internal.Lambda
import app.navigation.EntryViewObserver
import app.navigation.StateNavigator

// Runs one of several actions, chosen by [type], on the bound [target]
class ActionLambda(val type: Int, val target: Any?) : Lambda<Any?>(1), Function1<Any?, Any?> {

    /**
     * Code 0 wraps a function that invoke later calls with a View.
     */
    constructor(function: Function1<*, *>) : this(0, function)

    override fun invoke(value: Any?): Any? = when (type) {
        1 -> {
            // a certificate error never proceeds, whichever button closes its dialog
            (target as SslErrorHandler).cancel()
            Unit
        }

        2 -> {
            val dialog = target as SingleButtonDialog
            // Passes button index 0 to the dialog's click handler before dismissing it.
            dialog.onClick(0)
            dialog.dismiss()
            Unit
        }

        3 -> {
            (target as HomeFragment).let {
                // Loads the web URL that RootDetector returns, then hides the login form.
                it.loadUrl(RootDetector.getWebUrl())
                it.setLoginFormVisible(false)
            }
            Unit
        }

        0 -> {
            (target as Function1<Any?, *>).invoke(value as View)
            Unit
        }

        else -> {
            // Every code outside 0 to 3 lands here, so the argument must be a NavBackStackEntry or
            // the cast throws ClassCastException.
            val entry = value as NavBackStackEntry
            EntryViewObserver(1, target as StateNavigator, entry)
        }
    }
}
