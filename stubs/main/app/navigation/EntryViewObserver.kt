// Stands for FragmentNavigator's view lifecycle observer of one back stack entry (its fragmentViewObserver's LifecycleEventObserver).
package app.navigation

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.navigation.NavBackStackEntry

class EntryViewObserver(private val kind: Int, private val navigator: StateNavigator, private val entry: NavBackStackEntry) : LifecycleEventObserver {

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        val state = navigator.navigatorState
        // Resumed while still on the back stack, or destroyed: the entry's transition is complete.
        if (event == Lifecycle.Event.ON_RESUME && state.backStack.value.contains(entry)) {
            state.markTransitionComplete(entry)
        }
        if (event == Lifecycle.Event.ON_DESTROY) {
            state.markTransitionComplete(entry)
        }
    }
}
