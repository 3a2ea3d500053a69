package emmo.golite.app.utils

import emmo.golite.app.F

/**
 * The installed version name, e.g. "1.2.0"; empty when the package info cannot be read.
 */
fun AppVersion(): String = try {
    F.app.packageManager.getPackageInfo(F.app.packageName, 0).versionName ?: ""
} catch (e: Exception) {
    ""
}
