/*
 * Two sync states with display labels. fromName returns SYNCED only for its exact name and PENDING
 * for any other string.
 */
package com.dalvaren.maoqiudaily.data

enum class OutingSyncStatus(val label: String) {
    PENDING("本地已保存 · 待同步"),
    SYNCED("已本地保存 · 模拟云端已同步");

    companion object {
        fun fromName(raw: String): OutingSyncStatus = when (raw) {
            SYNCED.name -> SYNCED
            else -> PENDING
        }
    }
}
