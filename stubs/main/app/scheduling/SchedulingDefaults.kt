// Stand-in for datatransport's package-private EventStoreConfig and its DEFAULT.
package app.scheduling

class SchedulingDefaults private constructor() {
    companion object {
        /** The default configuration (EventStoreConfig.DEFAULT). */
        @JvmField
        val standard = SchedulingDefaults()
    }
}
