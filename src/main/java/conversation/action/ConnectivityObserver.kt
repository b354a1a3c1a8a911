/*
 * Turns ConnectivityManager network callbacks into a Flow of CONNECTED or DISCONNECTED. Each
 * collection registers its own callback, emits the current state at once, and unregisters when
 * collection stops. awaitConnection suspends until the first CONNECTED value. A null manager
 * registers nothing, and checkConnected then gives false, so the flow only ever emits
 * DISCONNECTED.
 */
package conversation.action

import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.os.Build
import lorlavex.api.ConnectionStatus
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.take

internal class ConnectivityObserver(private val connectivityManager: ConnectivityManager?) {

    /**
     * trySend does not suspend, so it can run on the system callback thread. A send that fails is
     * dropped.
     */
    private class NetworkCallbackListener(
        private val producerScope: ProducerScope<ConnectionStatus>
    ) : ConnectivityManager.NetworkCallback() {
        override fun onAvailable(network: Network) {
            producerScope.trySend(ConnectionStatus.CONNECTED)
        }

        override fun onLost(network: Network) {
            producerScope.trySend(ConnectionStatus.DISCONNECTED)
        }
    }

    fun observeNetworkState(): Flow<ConnectionStatus> =
        callbackFlow {
            val callbackListener = NetworkCallbackListener(this)
            val networkRequest = NetworkRequest.Builder()
                .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .build()
            // Registration happens before the initial check, so a change after the check still
            // reaches the channel.
            connectivityManager?.registerNetworkCallback(networkRequest, callbackListener)
            // The initial value gives collectors a state at once, even if no callback ever fires.
            trySend(if (checkConnected()) ConnectionStatus.CONNECTED else ConnectionStatus.DISCONNECTED)
            // This keeps the flow open until the collector cancels. Cancelling removes the
            // callback so it cannot leak.
            awaitClose {
                connectivityManager?.unregisterNetworkCallback(callbackListener)
            }
        }
            .distinctUntilChanged()

    /**
     * take(1) cancels after the first CONNECTED, which runs awaitClose and unregisters. It returns
     * at once if the initial check already reports connected.
     */
    suspend fun awaitConnection() =
        observeNetworkState()
            .filter { status ->
                status == ConnectionStatus.CONNECTED
            }.take(1)
            .collect(Collector)

    @Suppress("DEPRECATION")
    private fun checkConnected(): Boolean =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val activeNetwork = connectivityManager?.activeNetwork
            val capabilities = activeNetwork?.let {
                connectivityManager?.getNetworkCapabilities(it)
            }
            capabilities != null &&
                (
                    capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                        capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                        capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) ||
                        capabilities.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH)
                    )
        } else {
            connectivityManager?.activeNetworkInfo?.isConnected == true
        }

    /** Collects values without doing anything with them. */
    private object Collector : FlowCollector<ConnectionStatus> {
        override suspend fun emit(value: ConnectionStatus) = Unit
    }
}
