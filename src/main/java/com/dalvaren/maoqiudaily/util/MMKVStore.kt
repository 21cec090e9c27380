/*
 * The app's persistent key-value store, kept on the platform's SharedPreferences in the app's own
 * storage. MaoqiuDailyApp calls init once; an absent string reads as "".
 */
package com.dalvaren.maoqiudaily.util

import android.content.Context
import android.content.SharedPreferences

object MMKVStore {
    private const val PREFS_NAME = "maoqiu_daily_kv"
    private lateinit var prefs: SharedPreferences

    fun init(context: Context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
    }

    fun getString(key: String): String = prefs.getString(key, "").orEmpty()

    fun putString(key: String, value: String) {
        prefs.edit().putString(key, value).apply()
    }

    fun getBoolean(key: String, default: Boolean): Boolean = prefs.getBoolean(key, default)

    fun putBoolean(key: String, value: Boolean) {
        prefs.edit().putBoolean(key, value).apply()
    }
}
