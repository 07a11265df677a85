package app.network

/**
 * What a client sends on a socket; the name goes out as the message's "event".
 */
enum class Action { Play, Pass, Ready, Swap, End, Next, Join, Fill }
