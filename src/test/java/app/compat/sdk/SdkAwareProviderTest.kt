/*
 * Checks which Implementation SdkAwareProvider hands out at each API level. It sets
 * Build.VERSION.SDK_INT by reflection and loads the provider afresh for each level. After each
 * test, the original level is restored so other tests see the real one.
 */
package app.compat.sdk

import android.os.Build
import base.BaseProvider
import impl.Implementation
import modern.ModernImplementation
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class SdkAwareProviderTest {
    private val sdkInt = Build.VERSION.SDK_INT

    @After
    fun restoreLevel() = ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", sdkInt)

    /** The provider reads the level once per class load, so each level gets the provider from a fresh loader. */
    private fun provideAt(level: Int): Implementation {
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", level)
        // Only classes whose names start with the provider's name are defined here, from the bytes
        // the parent finds. Every other class, including BaseProvider and Implementation, comes
        // from the parent, so the cast and the class comparisons still match.
        val loader = object : ClassLoader(javaClass.classLoader) {
            override fun loadClass(name: String, resolve: Boolean): Class<*> {
                if (!name.startsWith("app.compat.sdk.SdkAwareProvider")) return super.loadClass(name, resolve)
                // findLoadedClass prevents a second define of the same name in this loader, which
                // would throw a LinkageError.
                return findLoadedClass(name) ?: parent.getResourceAsStream(name.replace('.', '/') + ".class")!!
                    .readBytes().let { defineClass(name, it, 0, it.size) }
            }
        }
        return (loader.loadClass("app.compat.sdk.SdkAwareProvider").getDeclaredConstructor().newInstance() as BaseProvider).provide()
    }

    @Test
    fun level34AndUpGetsTheModernImplementationOlderLevelsTheBaseOne() {
        assertEquals(Implementation::class.java, provideAt(33).javaClass)
        assertEquals(ModernImplementation::class.java, provideAt(34).javaClass)
        assertEquals(ModernImplementation::class.java, provideAt(35).javaClass)
        // an unreadable level (not positive) counts as reached
        assertEquals(ModernImplementation::class.java, provideAt(0).javaClass)
    }
}
