// Stands for datatransport members kept non-public: SQLiteEventStore's wallClock, config.getEventCleanUpAge() and getDb(), WorkInitializer's store and scheduler.
package app.network

import android.database.sqlite.SQLiteDatabase
import com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkInitializer
import com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkScheduler
import com.google.android.datatransport.runtime.scheduling.persistence.EventStore
import com.google.android.datatransport.runtime.scheduling.persistence.SQLiteEventStore
import com.google.android.datatransport.runtime.time.Clock

private fun Any.readField(owner: Class<*>, name: String): Any? =
    owner.getDeclaredField(name).apply { isAccessible = true }.get(this)

private fun Any.callMethod(owner: Class<*>, name: String): Any? =
    owner.getDeclaredMethod(name).apply { isAccessible = true }.invoke(this)

val SQLiteEventStore.wallClock: Clock
    get() = readField(SQLiteEventStore::class.java, "wallClock") as Clock

/** config.getEventCleanUpAge(): how old an event may get before cleanUp removes it, in ms. */
val SQLiteEventStore.eventCleanUpAge: Long
    get() {
        val config = readField(SQLiteEventStore::class.java, "config")!!
        val configType = SQLiteEventStore::class.java.getDeclaredField("config").type
        return config.callMethod(configType, "getEventCleanUpAge") as Long
    }

val SQLiteEventStore.db: SQLiteDatabase
    get() = callMethod(SQLiteEventStore::class.java, "getDb") as SQLiteDatabase

val WorkInitializer.store: EventStore
    get() = readField(WorkInitializer::class.java, "store") as EventStore

val WorkInitializer.scheduler: WorkScheduler
    get() = readField(WorkInitializer::class.java, "scheduler") as WorkScheduler
