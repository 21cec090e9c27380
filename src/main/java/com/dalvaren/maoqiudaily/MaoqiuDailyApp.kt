/*
 * The application named in the manifest. It opens MMKVStore once, before any activity starts, so
 * every screen finds the stores ready however it was launched.
 */
package com.dalvaren.maoqiudaily

import android.app.Application
import com.dalvaren.maoqiudaily.util.MMKVStore

class MaoqiuDailyApp : Application() {
    override fun onCreate() {
        super.onCreate()
        MMKVStore.init(this)
    }
}
