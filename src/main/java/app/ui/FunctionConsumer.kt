package app.ui

import io.reactivex.functions.Consumer
import kotlin.jvm.internal.Lambda

class FunctionConsumer(
    private val function: Lambda<*>,
    val kind: Int,
) : Consumer<Any?> {

    /**
     * function must be a PermissionResultHandler, otherwise accept throws ClassCastException.
     */
    @Throws(Exception::class)
    override fun accept(value: Any?) {
        // every kind forwards the value to the wrapped handler
        (function as PermissionResultHandler).invoke(value)
    }

}
