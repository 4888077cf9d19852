package app.data

/**
 * Data is typed by T; data and message may be null.
 */
data class Resource<T>(val status: Status, val data: T?, val message: String?)
