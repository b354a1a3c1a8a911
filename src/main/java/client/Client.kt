package client

import lorlavex.api.LorlaVex

/**
 * What the host app gets from a successful start: the conversation kit.
 */
open class Client(val lorlaVex: LorlaVex)
