package app.providers

import kotlinx.coroutines.CoroutineDispatcher

/** Core settings built around the dispatcher they run on. */
class CoreSettings(val dispatcher: CoroutineDispatcher)
