package util

import android.content.Context

object AppInfo {
    /** The installed app's version name, "" when the package reports none. */
    fun versionName(context: Context): String {
        return context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
    }
}
