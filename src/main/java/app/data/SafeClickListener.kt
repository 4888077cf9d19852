/*
 * Forwards a click to onSafeClick only when a second has passed since the last forwarded one.
 */
package app.data

import android.os.SystemClock
import android.view.View
import app.listener.ActionLambda

class SafeClickListener(val onSafeClick: ActionLambda) : View.OnClickListener {
    val intervalMillis = 1000
    var lastClickTime: Long = 0

    override fun onClick(v: View) {
        val now = SystemClock.elapsedRealtime()
        // If the last click was accepted at 5000 ms, a click at 5800 gives 800, under 1000, and is
        // ignored.
        if (now - lastClickTime < intervalMillis) {
            return
        }
        lastClickTime = SystemClock.elapsedRealtime()
        onSafeClick(v)
    }
}
