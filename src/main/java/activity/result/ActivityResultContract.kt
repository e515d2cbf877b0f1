package activity.result

import android.content.Context
import android.content.Intent

/**
 * Contract that creates an [Intent] from an input and parses the result into an output.
 */
abstract class ActivityResultContract<I, O> {
    /**
     * Returns a result that is already known, so that nothing has to be launched.
     *
     * @param context [Context] that may be used to get the result.
     * @param input data passed to the contract.
     * @return [ContractResult] holding the result, or null if the
     * [Intent] from [createIntent] has to be launched.
     */
    open fun getSynchronousResult(
        context: Context,
        input: I
    ): ContractResult<O>? {
        // A null result means the Intent from createIntent is always launched.
        return null
    }

    /**
     * Create an Intent to be used to launch
     *
     * @param context [Context] to be used to create the Intent.
     * @param input data.
     * @return Intent to be launched.
     */
    abstract fun createIntent(context: Context, input: I): Intent

    /**
     * Convert a received result to an output value.
     *
     * @param resultCode result code that was received.
     * @param intent nullable intent received as a result
     *
     * @return output result value
     */
    abstract fun parseResult(resultCode: Int, intent: Intent?): O

    /**
     * Holds a result returned from [ActivityResultContract] via [getSynchronousResult]
     */
    public class ContractResult<T>(val value: T)

}
