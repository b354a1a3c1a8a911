package conversation.action

import android.os.Build

/**
 * Captures details about an Android SDK environment, specifically around versioning.
 *
 * @param[deviceManufacturer] The manufacturer of the product/hardware provided by the OEM. For example: Google, Samsung, Motorola, etc.
 * @param[deviceModel] The end-user-visible name of the device. For example for Samsung devices the model could be: SM-G960
 * @param[deviceOperatingSystemVersion] The Android release version, as given by [Build.VERSION.RELEASE].
 */
data class AndroidBuild(
    val deviceManufacturer: String,
    val deviceModel: String,
    val deviceOperatingSystemVersion: String
) {
    companion object Factory {
        /**
         * Each Build value falls back to an empty string when null, so all three properties are
         * always non-null.
         */
        fun create() = AndroidBuild(
            deviceManufacturer = Build.MANUFACTURER ?: "",
            deviceModel = Build.MODEL ?: "",
            deviceOperatingSystemVersion = Build.VERSION.RELEASE ?: ""
        )
    }
}
