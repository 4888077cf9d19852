// Stand-in for BaseGmsClient's package-private post-init task, posted to the client's handler with a status code.
package app.service

import android.os.Bundle
import android.os.IBinder
import app.common.BaseClient

class ResultTask(
    val client: BaseClient,
    val statusCode: Int,
    val binder: IBinder?,
    val resolution: Bundle?
)
