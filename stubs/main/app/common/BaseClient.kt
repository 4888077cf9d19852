// Stand-in for Play services' BaseGmsClient: its service id, broker, broker lock, disconnect count, handler and failure listener are not public.
package app.common

import android.content.Context
import android.os.Handler
import android.os.RemoteException
import app.service.ServiceCallbacks
import app.service.ServiceRequest
import com.google.android.gms.common.internal.BaseGmsClient
import java.util.concurrent.atomic.AtomicInteger

open class BaseClient(
    val context: Context,
    /** Id of the Play services API this client binds to (GetServiceRequest's service id). */
    val serviceId: Int,
    /** Handler the client's connection messages go to. */
    val handler: Handler,
    val failureListener: BaseGmsClient.BaseOnConnectionFailedListener?
) {
    /** Guards serviceBroker. */
    val serviceBrokerLock = Any()

    /** The bound broker; null while the client is disconnected. */
    var serviceBroker: ServiceBroker? = null

    /** Counts disconnects, so messages of an older connection can be told apart. */
    val disconnectCount = AtomicInteger(0)

    /** Stand-in for IGmsServiceBroker, which takes the request and callbacks above. */
    interface ServiceBroker {
        @Throws(RemoteException::class)
        fun getService(callbacks: ServiceCallbacks, request: ServiceRequest)
    }
}
