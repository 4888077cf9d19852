// Stand-in for BaseGmsClient's package-private IGmsCallbacks implementation, tied to one client and connection.
package app.service

import app.common.BaseClient

class ServiceCallbacks(
    val client: BaseClient,
    /** The client's disconnect count when the service was requested. */
    val connectionId: Int
)
