/*
 * One logged training session linking babyId and courseId, with stars, a note and a demo flag.
 */
package com.dalvaren.maoqiudaily.data

data class TrainingSessionLog(
    val id: String,
    val babyId: String,
    val courseId: String,
    val dayKey: String,
    val durationSec: Int,
    val masteryStars: Int,
    val note: String,
    val timestampMs: Long,
    val isDemo: Boolean = false,
)
