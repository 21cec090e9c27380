/*
 * Immutable snapshot of one outing review for a baby on a given day, holding walk measures,
 * ratings, tags, advice and a note, plus sync state.
 */
package com.dalvaren.maoqiudaily.data

/**
 * A new record starts unsynced, with no receipt id and a zero sync time. syncStatus holds an
 * OutingSyncStatus name.
 */
data class OutingReviewRecord(
    val id: String,
    val babyId: String,
    val dayKey: String,
    val timestampMs: Long,
    val weather: String,
    val durationMin: Int,
    val distanceMeters: Int,
    val sniffMinutes: Int,
    val moodRating: Int,
    val stimulusTags: List<String>,
    val poopStatus: String,
    val comfortScore: Int,
    val comfortGrade: String,
    val advice: String,
    val note: String,
    val syncStatus: String = OutingSyncStatus.PENDING.name,
    val syncReceiptId: String = "",
    val syncedAtMs: Long = 0L,
    val isDemo: Boolean = false
)
