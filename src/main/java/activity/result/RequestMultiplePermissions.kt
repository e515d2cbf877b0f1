/*
 * Requests a set of runtime permissions and reports a map from each permission to whether it was
 * granted. The caller checks getSynchronousResult first, which skips launching when there is
 * nothing to ask or everything is already granted. Otherwise createIntent builds the request
 * intent, and parseResult turns the returned extras into the map.
 */
package activity.result

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat

/**
 * An [ActivityResultContract] to request permissions.
 */
class RequestMultiplePermissions : ActivityResultContract<Array<String>, Map<String, Boolean>>() {
    companion object {
        /**
         * Creates the [Intent] that requests the given permissions.
         */
        public fun createRequestIntent(input: Array<String>): Intent {
            return Intent("androidx.activity.result.contract.action.REQUEST_PERMISSIONS")
                .putExtra("androidx.activity.result.contract.extra.PERMISSIONS", input)
        }
    }

    override fun createIntent(context: Context, input: Array<String>): Intent {
        return createRequestIntent(input)
    }

    override fun getSynchronousResult(
        context: Context,
        input: Array<String>
    ): ContractResult<Map<String, Boolean>>? {
        if (input.isEmpty()) return ContractResult(emptyMap())

        // Every permission must already be granted; one denied entry returns null, so the intent
        // is launched for the whole array.
        val allGranted = input.all {
            ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED
        }
        if (allGranted) {
            return ContractResult(input.associateWith { true })
        }
        return null
    }

    override fun parseResult(resultCode: Int, intent: Intent?): Map<String, Boolean> {
        // A non-OK result code, a null intent or a missing extra each yields an empty map, not
        // entries marked false.
        if (resultCode != Activity.RESULT_OK) return emptyMap()
        val extraIntent = intent ?: return emptyMap()

        val permissions = extraIntent.getStringArrayExtra("androidx.activity.result.contract.extra.PERMISSIONS")
        val grantResults = extraIntent.getIntArrayExtra("androidx.activity.result.contract.extra.PERMISSION_GRANT_RESULTS")
        if (grantResults == null || permissions == null) return emptyMap()

        val grantBool = grantResults.map { it == PackageManager.PERMISSION_GRANTED }
        // zip pairs by position and stops at the shorter array, so 3 permissions with 2 results
        // drop the third; a repeated name keeps its last value.
        return permissions.toList().zip(grantBool).toMap()
    }
}
