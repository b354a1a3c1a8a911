/*
 * One shared factory instance that hands out a new DispatcherProvider on every get.
 */
package runtime

import dagger.internal.Factory

class DispatcherProviderFactory private constructor() : Factory<DispatcherProvider> {

    override fun get() = DispatcherProvider()

    companion object {
        private val INSTANCE = DispatcherProviderFactory()

        @JvmStatic
        fun create() = INSTANCE
    }
}
