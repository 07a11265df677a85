package game

object Debug {
    val isEnabled = false
    // Delay value meaning "no delay": nextDelay is then not sent.
    const val noDelay = 0.0
    // Passed to startPlayers: the seats do not start their turn at once.
    const val startFlag = false

    // Turn time given to the other seats, in seconds.
    fun timeValue(): Double = 30.0

    fun now(): Double = System.currentTimeMillis() / 1000.0
}
