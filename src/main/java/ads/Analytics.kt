package ads

import android.os.Bundle
import app.App
import app.analytics.analytics
import com.google.firebase.analytics.FirebaseAnalytics

enum class LogLevel { Min, Normal, Max }

/**
 * The app's one analytics entry: events and screens go to Firebase Analytics, and log lines are kept as the
 * current match's log (cleared when a match starts) and sent as "log" events.
 */
class Analytics {

    companion object {
        val instance = Analytics()
    }

    val lines: MutableList<String> = java.util.Collections.synchronizedList(ArrayList())

    fun log(msg: String, level: LogLevel = LogLevel.Normal) {
        lines.add("$level: $msg")
        App.instance.analytics.logEvent("log", Bundle().apply {
            putString("message", msg)
            putString("level", level.name)
        })
    }

    fun logEvent(name: String) =
        App.instance.analytics.logEvent(name, null)

    fun logScreen(name: String, screenClass: String) =
        App.instance.analytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, Bundle().apply {
            putString(FirebaseAnalytics.Param.SCREEN_NAME, name)
            putString(FirebaseAnalytics.Param.SCREEN_CLASS, screenClass)
        })

    fun clear() =
        lines.clear()
}
