package com.dalvaren.maoqiudaily.domain

import com.dalvaren.maoqiudaily.data.TrainingSessionLog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class TrainingPlanEngineTest {
    private val course = TrainingPlanEngine.courseById("course_recall")

    private fun log(day: Int, stars: Int = 4, courseId: String = course.id) =
        TrainingSessionLog("l$day", "b", courseId, "day$day", 300, stars, "", 0L)

    private fun progress(logs: List<TrainingSessionLog>) = TrainingPlanEngine.computeProgress(course, logs)

    @Test
    fun countsDistinctDaysOfThisCourseOnly() {
        val p = progress(listOf(log(1), log(1), log(2), log(3, courseId = "course_potty_spot")))
        assertEquals(2, p.completedDays)
        assertEquals(3, p.totalSessions)
        assertEquals(10, p.progressPercent)
    }

    @Test
    fun percentRoundsAndClamps() {
        assertEquals(48, progress((1..10).map { log(it) }).progressPercent)
        assertEquals(100, progress((1..30).map { log(it) }).progressPercent)
    }

    @Test
    fun starsAreClampedAndAveragedToOneDecimal() {
        assertEquals(4.7f, progress(listOf(log(1, 4), log(2, 5), log(3, 5))).avgStars)
        assertEquals(3.0f, progress(listOf(log(1, 0), log(2, 9))).avgStars)
        assertEquals(0f, progress(emptyList()).avgStars)
    }

    @Test
    fun stageLabelsAndBadgeFollowTheWeeks() {
        val labels = listOf(0, 6, 7, 13, 14, 20).map { days -> progress((1..days).map { log(it) }).stageLabel }
        assertEquals(
            listOf("待启程 · 0/21 天", "第 1 周·建立联结 (6/21 天)", "第 2 周·稳定巩固 (7/21 天)", "第 2 周·稳定巩固 (13/21 天)",
                "第 3 周·习惯定型 (14/21 天)", "第 3 周·习惯定型 (20/21 天)"),
            labels,
        )
        assertFalse(progress((1..20).map { log(it) }).badgeUnlocked)
        val done = progress((1..21).map { log(it) })
        assertTrue(done.badgeUnlocked)
        assertEquals("已完成 · 解锁「一呼百应小雷达」", done.stageLabel)
    }

    @Test
    fun unknownCourseIdFallsBackToFirst() {
        assertEquals(TrainingPlanEngine.COURSES.first(), TrainingPlanEngine.courseById("nope"))
    }
}
