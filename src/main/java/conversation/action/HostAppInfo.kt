package conversation.action

import android.content.Context
import android.content.res.Configuration

/**
 * What the kit tells the backend about the app it runs in and the device.
 */
internal data class HostAppInfo(
    val appId: String,
    val appName: String,
    val appVersion: String,
    val osName: String,
    val osVersion: String,
    val deviceModel: String,
    val deviceManufacturer: String,
    val deviceType: String,
    val sdkBuild: String
) {
    companion object {
        fun create(context: Context, sdkBuild: String): HostAppInfo {
            val packageManager = context.packageManager
            val androidBuild = AndroidBuild.create()
            val screenLayout = context.resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK
            return HostAppInfo(
                appId = context.packageName,
                appName = context.applicationInfo.loadLabel(packageManager).toString(),
                appVersion = packageManager.getPackageInfo(context.packageName, 0).versionName.orEmpty(),
                osName = "Android",
                osVersion = androidBuild.deviceOperatingSystemVersion,
                deviceModel = androidBuild.deviceModel,
                deviceManufacturer = androidBuild.deviceManufacturer,
                deviceType = if (screenLayout >= Configuration.SCREENLAYOUT_SIZE_LARGE) "tablet" else "phone",
                sdkBuild = sdkBuild
            )
        }
    }
}
