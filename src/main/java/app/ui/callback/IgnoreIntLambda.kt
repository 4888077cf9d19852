/*
 * One-argument callback that casts its argument to Number and discards it, serving as a no-op
 * dialog button handler.
 */
package app.ui.callback

import kotlin.jvm.internal.Lambda

class IgnoreIntLambda(arity: Int) : Lambda<Unit>(arity), Function1<Any?, Unit> {
    override fun invoke(value: Any?) {
        (value as Number).toInt()
    }

    companion object {
        val instance: IgnoreIntLambda = IgnoreIntLambda(1)
    }
}
