/*
 * Callback whose mode picks its job; payload and target are cast to a different type in each mode.
 * Mode 0 finishes the web view activity with a payment result. Mode 1 opens a push link in the
 * home fragment and clears the held push data. Mode 2 fills navigation options with animations
 * and, for a graph, a pop-up-to target. Any other mode navigates a back-stack entry through a
 * navigator. Modes 0 to 2 return Unit, and the last mode returns an entry or null.
 */
package app.webview

import android.app.Activity
import android.content.Intent
import android.text.TextUtils
import dralalia.app.rest.model.common.PushData
import dralalia.app.ui.activity.WebViewActivity
import dralalia.app.ui.frag.home.HomeFragment
import app.data.RootDetector
import push.PushHolder
import app.util.AppFactory
import androidx.navigation.AnimBuilder
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavController
import androidx.navigation.NavDestination
import androidx.navigation.NavGraph
import androidx.navigation.NavOptions
import androidx.navigation.NavOptionsBuilder
import androidx.navigation.Navigator
import androidx.navigation.NavigatorStateAccess
import app.navigation.NavigationLambdas
import androidx.navigation.PopUpToBuilder
import kotlin.sequences.generateSequence

class WebViewResultLambda(
    val mode: Int,
    val payload: Any?,
    val target: Any?
) : (Any?) -> Any? {

    constructor(data: PushData, fragment: HomeFragment) : this(1, data, fragment)

    override fun invoke(value: Any?): Any? {
        var redirectUrl: String? = null
        var result: Any? = null
        when (mode) {
            // Mode 0: payload is the WebViewActivity and target is the raw result string. Both
            // values are handed back with RESULT_OK.
            0 -> {
                (value as Number).toInt()
                // value is cast to a number and ignored; a null or non-numeric value throws before
                // the activity is finished.
                val intent = Intent()
                intent.putExtra("PAYMENT_RESULT", target as String?)
                val activity = payload as WebViewActivity
                val scriptData = activity.scriptData
                if (scriptData != null) {
                    redirectUrl = scriptData.redirectUrl
                    result = redirectUrl
                }
                // When the activity has no script data, STRING_DATA is put as null.
                intent.putExtra("STRING_DATA", redirectUrl)
                activity.setResult(Activity.RESULT_OK, intent)
                activity.finish()
                return Unit
            }
            1 -> {
                // Only choice 0 loads the link; every choice clears the push data.
                val choice = (value as Number).toInt()
                if (choice == 0) {
                    val link = (payload as PushData).link
                    // A null or empty link loads nothing.
                    if (!TextUtils.isEmpty(link)) {
                        val url = link ?: RootDetector.getWebUrl()
                        (target as HomeFragment).loadUrl(url)
                    }
                }
                PushHolder.dataHolder.pushData = null
                return Unit
            }
            2 -> {
                val builder = value as NavOptionsBuilder
                val animInit = NavigationLambdas.animSetup
                val animBuilder = AnimBuilder()
                // Both values start at -1, so any value animSetup leaves unset stays -1 in the
                // options; the pop animations are always -1.
                animBuilder.enter = -1
                animBuilder.exit = -1
                animInit(animBuilder)
                val enter = animBuilder.enter
                // anim hands the four values to the builder's NavOptions.Builder.
                builder.anim {
                    this.enter = enter
                    exit = animBuilder.exit
                    popEnter = -1
                    popExit = -1
                }
                val destination = payload as NavDestination
                // Only a graph destination gets a pop-up-to target; any other destination gets
                // only the animations.
                if (destination is NavGraph) {
                    var current: NavDestination? = null
                    val parents = generateSequence(
                        destination,
                        NavigationLambdas.parentStep
                    )
                    var lastDestination: NavDestination? = null
                    val iterator = parents.iterator()
                    // Walk up the parents until one matches the parent of the current back stack top
                    do {
                        val hasNext = iterator.hasNext()
                        val controller = target as NavController
                        // The sequence ran out without a match, so the options pop up to the id of
                        // the last destination in the sequence that startStep generates from the
                        // controller's graph.
                        if (!hasNext) {
                            val graph = controller.graph
                            val starts = generateSequence<NavDestination>(
                                graph,
                                NavigationLambdas.startStep
                            )
                            val startId = starts.last().id
                            val popUpToInit = NavigationLambdas.popUpToSetup
                            // popUpTo sets popUpToId to startId and takes inclusive from a
                            // PopUpToBuilder that popUpToInit filled.
                            builder.popUpTo(startId, popUpToInit)
                            break
                        }
                        // Example: for the sequence [G, P] and a back-stack top whose
                        // destination's parent is P, the loop stops at P and sets no popUpTo. With
                        // an empty back stack, the compared parent is null, which no element
                        // equals.
                        current = iterator.next()
                        val entry = controller.currentBackStackEntry
                        lastDestination = entry?.destination
                    } while (current != lastDestination?.parent)
                }
                return Unit
            }
            else -> {
                // Default mode: returns null when the entry has no destination or when navigator.navigate
                // returns null.
                val entry = value as NavBackStackEntry
                // The entry's own arguments and the navOptions, which may be null, are passed to
                // navigate.
                val destination: NavDestination? = entry.destination
                if (destination != null) {
                    val arguments = entry.arguments
                    val navOptions = target as NavOptions?
                    val navigator = payload as Navigator<NavDestination>
                    val newDestination = navigator.navigate(destination, arguments, navOptions, null)
                    if (newDestination != null) {
                        // If the navigator returns the same destination, the original entry is
                        // reused. A different destination gets a new entry whose arguments are the
                        // entry's arguments plus that destination's defaults.
                        if (newDestination != destination) {
                            val state = NavigatorStateAccess.stateOf(navigator)
                            val newArguments = newDestination.addInDefaultArgs(entry.arguments)
                            // The controller's state builds the entry with its context, host
                            // lifecycle state and view model (AppFactory.createNavBackStackEntry).
                            result = state.createBackStackEntry(newDestination, newArguments)
                        } else {
                            result = entry
                        }
                    }
                }
                return result
            }
        }
    }
}
