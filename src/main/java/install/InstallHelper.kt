package install

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings

object InstallHelper {
    /** Whether the user lets this app install packages ("install unknown apps"). */
    fun canInstall(context: Context): Boolean = context.packageManager.canRequestPackageInstalls()

    /** Opens the "install unknown apps" settings screen for this app. */
    fun requestInstall(context: Context) {
        context.startActivity(
            Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:${context.packageName}"))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        )
    }
}
