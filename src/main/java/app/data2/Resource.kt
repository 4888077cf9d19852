package app.data2

/**
 * Data is untyped, so callers cast it; data and message may be null.
 */
data class Resource(val status: Status, val data: Any?, val message: String?)
