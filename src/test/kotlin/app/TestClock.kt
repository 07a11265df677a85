package app

import android.os.Looper
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import java.time.Duration
import org.robolectric.Shadows.shadowOf

/**
 * Lets [seconds] of app time pass in steps of 100 ms: the compose clock, the main looper, and [realMs] of real time
 * a step for background work (network, sockets); then, when [idle], waits until Compose is idle.
 */
fun AndroidComposeTestRule<*, *>.pass(seconds: Double, realMs: Long = 5, idle: Boolean = true) {
    repeat((seconds * 10).toInt().coerceAtLeast(1)) {
        mainClock.advanceTimeBy(100)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        Thread.sleep(realMs)
    }
    if (idle) waitForIdle()
}
