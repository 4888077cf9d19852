package intent

import android.content.Intent
import android.os.Parcelable
import androidx.fragment.app.FragmentActivity
import app.delegate.MultiDelegate

/**
 * Defines a contract between starting an activity for result and processing the result.
 *
 * The contract defines:
 *
 * 1. How the [Intent] is built from the input in [createIntent]
 * 1. An optional result returned right away via [getSynchronousResult]
 * 1. How the returned [Intent] is turned into an output in [parseResult]
 */
abstract class IntentContract {
    /**
     * Creates the [Intent] to start.
     *
     * @param context : A context.
     * @param input : The input to the contract, which may be used to construct the intent.
     */
    abstract fun createIntent(context: FragmentActivity, input: Parcelable?): Intent?

    /**
     * An optional method that returns the result of this contract without having to actually launch
     * an [Intent].
     *
     * @param context : A context.
     * @param input : The input to the contract, which may be used to compute the output.
     *
     * @return A result of this contract or `null` if the contract requires starting an [Intent].
     */
    open fun getSynchronousResult(
        context: FragmentActivity,
        input: Parcelable?
    ): MultiDelegate? {
        // Returning null means the caller must launch the Intent from createIntent and read the
        // outcome with parseResult. A subclass overrides this only when the output can be computed
        // from the input without starting an activity.
        return null
    }

    /**
     * Converts the [Intent] data and result code returned by an Activity to an output.
     *
     * @param intent : Result data.
     * @param resultCode : The integer result code returned by the child activity.
     */
    abstract fun parseResult(intent: Intent?, resultCode: Int): Any
}
