// Stands for navigation-fragment's FragmentNavigator (not served here): only the navigator state its per-entry view observer reads.
package app.navigation

import androidx.navigation.NavDestination
import androidx.navigation.Navigator
import androidx.navigation.NavigatorState

abstract class StateNavigator : Navigator<NavDestination>() {
    val navigatorState: NavigatorState
        get() = state
}
