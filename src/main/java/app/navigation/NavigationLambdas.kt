package app.navigation

import androidx.navigation.AnimBuilder
import androidx.navigation.NavDestination
import androidx.navigation.NavGraph
import androidx.navigation.PopUpToBuilder

/**
 * The fixed lambdas a deep-link navigation (WebViewResultLambda mode 2) fills its NavOptionsBuilder
 * with, as NavController uses them.
 */
object NavigationLambdas {
    /** Deep links navigate without transition: enter and exit become 0. */
    val animSetup: AnimBuilder.() -> Unit = {
        enter = 0
        exit = 0
    }

    /** One step up the hierarchy: a destination's parent graph, null at the root. */
    val parentStep: (NavDestination) -> NavDestination? = { it.parent }

    /** One step down the start chain: a graph's start destination, null for a plain destination. */
    val startStep: (NavDestination) -> NavDestination? = {
        if (it is NavGraph) it.findNode(it.startDestinationId) else null
    }

    /** Changing graphs pops the whole start chain, its root included. */
    val popUpToSetup: PopUpToBuilder.() -> Unit = {
        inclusive = true
    }
}
