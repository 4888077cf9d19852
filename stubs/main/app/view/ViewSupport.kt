// Stand-in for ViewCompat's private static view map (sViewPropertyAnimatorMap), which the inlined ViewCompat call reads.
package app.view

import android.view.View
import java.util.WeakHashMap

object ViewSupport {
    /** Views mapped weakly to the animator ViewCompat keeps for them; only read here. */
    @JvmField
    val viewMap: WeakHashMap<View, Any> = WeakHashMap()
}
