// Stand-in for datatransport's package-private SchemaManager, the database helper of the event store.
package app.scheduling

interface SchedulerStore
