// Stand-in for ComponentActivity's package-private fields mContextAwareHelper and mReportFullyDrawnExecutor, which no public member exposes.
@file:JvmName("ActivityInternals")

package androidx.activity

import androidx.activity.contextaware.ContextAwareHelper

/** The activity's ContextAwareHelper (ComponentActivity.mContextAwareHelper). */
val ComponentActivity.contextAwareHelper: ContextAwareHelper
    get() = mContextAwareHelper

/**
 * The activity's fully-drawn executor (ComponentActivity.mReportFullyDrawnExecutor); from API 16 it is
 * the Runnable and ViewTreeObserver.OnDrawListener that the activity posts on its decor view.
 */
val ComponentActivity.reportFullyDrawnExecutor: Any
    get() = mReportFullyDrawnExecutor
