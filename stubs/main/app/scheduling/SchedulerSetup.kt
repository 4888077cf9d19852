// Stand-in for datatransport's SQLiteEventStore, whose constructor is package-private (its public factory also needs a package-name provider).
package app.scheduling

import app.util.AppFactory

class SchedulerSetup(
    /** Wall-clock time source. */
    val wallClock: AppFactory,
    /** Monotonic time source. */
    val monotonicClock: AppFactory,
    val config: SchedulingDefaults,
    val store: SchedulerStore
)
