/*
 * Lazily creates one FirebaseAnalytics for App.instance, using double-checked locking on a
 * volatile field so that concurrent first calls share a single instance.
 */
package app.analytics

import app.App
import com.google.firebase.analytics.FirebaseAnalytics

@Volatile
private var cachedAnalytics: FirebaseAnalytics? = null

private val lock = Any()

val App.analytics: FirebaseAnalytics
    get() {
        if (cachedAnalytics == null) {
            synchronized(lock) {
                if (cachedAnalytics == null) {
                    cachedAnalytics = FirebaseAnalytics.getInstance(App.instance)
                }
            }
        }
        return cachedAnalytics!!
    }
