/*
 * A training course with a badge, a target day count and a list of timed steps.
 */
package com.dalvaren.maoqiudaily.data

data class TrainingCourse(
    val id: String,
    val titleZh: String,
    val audienceTag: String,
    val badgeTitle: String,
    val targetDays: Int,
    val summary: String,
    val steps: List<TrainingCourseStep>,
)
