package push

import dralalia.app.rest.model.common.PushData

/**
 * Holds the one pending push message until a screen consumes it.
 */
class PushHolder {
    var pushData: PushData? = null

    companion object {
        val dataHolder = PushHolder()
    }
}
