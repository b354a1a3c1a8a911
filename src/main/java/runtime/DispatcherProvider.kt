/*
 * The same dispatchers under two names: dispatcherIO and ioDispatcher() both return
 * Dispatchers.IO, and dispatcherComputation returns Dispatchers.Default.
 */
package runtime

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

/**
 * The dispatchers the screens' view models run on.
 */
class DispatcherProvider {

    val dispatcherIO: CoroutineDispatcher get() = Dispatchers.IO

    val dispatcherComputation: CoroutineDispatcher get() = Dispatchers.Default

    fun mainDispatcher(): CoroutineDispatcher = Dispatchers.Main

    fun ioDispatcher(): CoroutineDispatcher = Dispatchers.IO
}
