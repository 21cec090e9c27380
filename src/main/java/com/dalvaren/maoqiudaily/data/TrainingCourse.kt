/*
 * A training course with its Chinese title (titleZh), an audience tag such as 犬类推荐 (audienceTag),
 * a badge, a target day count and a list of timed steps.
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
