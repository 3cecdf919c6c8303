package base

import kotlinx.coroutines.CoroutineDispatcher

/**
 * The dispatchers the view models run on: main for LiveData and the UI, io for network and database.
 */
class AppDispatchers(val main: CoroutineDispatcher, val io: CoroutineDispatcher)
