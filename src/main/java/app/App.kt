package app

import android.app.Application

/** The application; it holds itself for code that runs outside an activity. */
class App : Application() {
    companion object {
        lateinit var instance: App
    }

    override fun onCreate() {
        super.onCreate()
        instance = this
    }
}
