package lorlavex.api

/**
 * CONNECTED means the network is up; CONNECTED_REALTIME that the realtime channel is up too.
 */
enum class ConnectionStatus {
    DISCONNECTED,
    CONNECTED,
    /**
     * This implies CONNECTED, since the realtime channel needs the network.
     */
    CONNECTED_REALTIME,
}
