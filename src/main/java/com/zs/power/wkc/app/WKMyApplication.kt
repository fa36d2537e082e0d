/*
 * Sets up process-wide state at startup: it stores itself for appContext(), initialises MMKV and
 * starts Koin unless a container exists.
 */
package com.zs.power.wkc.app

import android.app.Application
import android.content.Context
import com.tencent.mmkv.MMKV
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.GlobalContext
import org.koin.core.context.startKoin

class WKMyApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        // Assigned first so appContext() works during the rest of startup; reading it earlier
        // throws, as the property is lateinit.
        instance = this
        MMKV.initialize(this)
        // Koin keeps one global container per process.
        if (GlobalContext.getOrNull() == null) {
            startKoin {
                androidContext(this@WKMyApplication)
                modules(getModules())
            }
        }
    }

    companion object {
        lateinit var instance: WKMyApplication

        fun appContext(): Context = instance.applicationContext
    }
}
