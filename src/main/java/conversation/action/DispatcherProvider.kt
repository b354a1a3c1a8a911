/*
 * The default getters return the standard Main, IO and Default dispatchers, and any implementing
 * class may override each one.
 */
package conversation.action

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

internal interface DispatcherProvider {
    val mainDispatcher: CoroutineDispatcher
        get() = Dispatchers.Main
    val ioDispatcher: CoroutineDispatcher
        get() = Dispatchers.IO
    val defaultDispatcher: CoroutineDispatcher
        get() = Dispatchers.Default
}
