/*
 * Launches a caller-built Intent unchanged and wraps the returned result code and data intent in
 * an ActivityResult, with no synchronous shortcut.
 */
package activity.result

import android.content.Context
import android.content.Intent
import androidx.activity.result.ActivityResult

public class StartActivityForResult : ActivityResultContract<Intent, ActivityResult>() {

    public companion object {}

    override fun createIntent(context: Context, input: Intent): Intent {
        return input
    }

    override fun parseResult(resultCode: Int, intent: Intent?): ActivityResult {
        return ActivityResult(resultCode, intent)
    }

}
