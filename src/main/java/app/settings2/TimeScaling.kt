package app.settings2

import game.Game

object TimeScaling {
// 0 is slow, 1 is normal and 2 is fast
// Converts a duration in seconds to milliseconds, scaled by the animation speed setting.
fun scaleDuration(time: Double): Long {
    if (Game.instance.deal.isFastForward) {
        return 0
    }
    val speed = GameSettings.settings.animationSpeed
    // Base conversion: seconds -> ms.
    var millis = time * 1000
    // Apply the user's speed preference as a multiplier over the base.
    when (speed) {
        // For example, 0.5 seconds gives 600 ms at speed 0 and 425 ms at speed 2. Speed 1 or any
        // other value leaves it at 500 ms.
        0 -> millis *= 1.2 // slow
        2 -> millis *= 0.85 // fast
    }
    // The conversion truncates toward zero.
    return millis.toLong()
}
}
