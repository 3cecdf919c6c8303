package app.format

import android.content.Context
import android.os.Build

/**
 * Texts about the app and the device: the app's name, and the debug and build lines that F1 shows.
 */
object Defaults {

    /** The label of the installed app, or the given default when it has none. */
    fun getAppName(context: Context, default: String): String {
        val label = context.applicationInfo.loadLabel(context.packageManager).toString()
        return label.ifEmpty { default }
    }

    fun getDebugInfo(context: Context): String {
        val info = context.packageManager.getPackageInfo(context.packageName, 0)
        val metrics = context.resources.displayMetrics
        return "${context.packageName} ${info.versionName} (${info.longVersionCode}), " +
            "${metrics.widthPixels}x${metrics.heightPixels}"
    }

    fun getBuildInfo(): String =
        "${Build.MANUFACTURER} ${Build.MODEL}, Android ${Build.VERSION.RELEASE} (API ${Build.VERSION.SDK_INT})"
}
