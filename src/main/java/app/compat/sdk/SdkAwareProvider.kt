/*
 * Picks ModernImplementation on API level UPSIDE_DOWN_CAKE or newer, otherwise the base provider's
 * implementation.
 */
package app.compat.sdk

import android.os.Build
import base.BaseProvider
import impl.Implementation
import modern.ModernImplementation

/**
 * SDK-aware provider that provides different implementations based on Android version
 */
internal open class SdkAwareProvider : BaseProvider() {
    
    private fun isAtLeast(sdk: Int): Boolean {
        // An unknown level (reflection failed or value not positive) counts as new enough, so the
        // modern branch wins.
        return SdkVersion.sdkInt?.let { it >= sdk } ?: true
    }
    
    override fun provide(): Implementation {
        return if (isAtLeast(Build.VERSION_CODES.UPSIDE_DOWN_CAKE)) {
            ModernImplementation()
        } else {
            super.provide()
        }
    }


    
    private object SdkVersion {
        @JvmField
        val sdkInt: Int? = runCatching { 
                // Read reflectively once, on first access; any exception gives null.
                val buildClass = Class.forName("android.os.Build\$VERSION")
                val field = buildClass.getField("SDK_INT")
                field.get(null) as? Int
            }.getOrNull()?.takeIf { it > 0 }
    }
}
