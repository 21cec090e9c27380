/*
 * One titled course step with a cue and a duration in seconds.
 */
package com.dalvaren.maoqiudaily.data

data class TrainingCourseStep(
    val title: String,
    val cue: String,
    val durationSec: Int,
)
