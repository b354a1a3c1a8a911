package core

/**
 * Who connects: the id is the key the host app was given for its messaging channel.
 */
data class Identity(val id: String)
