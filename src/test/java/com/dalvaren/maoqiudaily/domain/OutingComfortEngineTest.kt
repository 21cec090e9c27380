package com.dalvaren.maoqiudaily.domain

import com.dalvaren.maoqiudaily.data.OutingReviewRecord
import com.dalvaren.maoqiudaily.data.OutingWeather
import com.dalvaren.maoqiudaily.data.OutingWeather.BREEZY
import com.dalvaren.maoqiudaily.data.OutingWeather.HUMID_HOT
import com.dalvaren.maoqiudaily.data.OutingWeather.SUNNY_MILD
import com.dalvaren.maoqiudaily.data.PoopStatus
import com.dalvaren.maoqiudaily.data.PoopStatus.ABNORMAL
import com.dalvaren.maoqiudaily.data.PoopStatus.NONE
import com.dalvaren.maoqiudaily.data.PoopStatus.NORMAL
import com.dalvaren.maoqiudaily.data.PoopStatus.SOFT
import com.dalvaren.maoqiudaily.data.StimulusTag
import com.dalvaren.maoqiudaily.domain.OutingComfortEngine.evaluate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class OutingComfortEngineTest {
    private fun input(
        weather: OutingWeather = BREEZY, duration: Int = 40, sniff: Int = 0, mood: Int = 3,
        stimuli: List<StimulusTag> = emptyList(), poop: PoopStatus = NORMAL,
    ) = OutingComfortEngine.OutingInput(weather, duration, 1000, sniff, mood, stimuli, poop)

    private fun score(i: OutingComfortEngine.OutingInput) = evaluate(i).score

    @Test
    fun inputsAreClamped() {
        assertEquals(evaluate(input(duration = 180, sniff = 180, mood = 5)), evaluate(input(duration = 500, sniff = 999, mood = 9)))
        assertEquals(score(input(duration = 5, mood = 1)), score(input(duration = 0, mood = -3)))
    }

    @Test
    fun sniffRatioAndDurationBands() {
        // BREEZY +8, NORMAL +5, mood 3 = 59, 40 minutes +5: 77 before sniffing.
        assertEquals(listOf(85, 81, 77), listOf(10, 5, 4).map { score(input(sniff = it)) })
        assertEquals(listOf(77, 73, 73, 73, 66), listOf(20, 19, 56, 90, 91).map { score(input(duration = it)) })
    }

    @Test
    fun onlyPositivePenaltiesCountAsStressorsAndGiveTips() {
        val r = evaluate(input(stimuli = listOf(StimulusTag.OPEN_GRASS, StimulusTag.TRAFFIC_HORN, StimulusTag.STRANGERS)))
        assertEquals(77 + 6 - 12 - 6, r.score)
        assertEquals(2, r.stressCount)
        assertEquals(StimulusTag.TRAFFIC_HORN.tip, r.advice)
        assertTrue(r.summary.endsWith("嗅闻 0 分钟 · 遇 2 项刺激源"))
        assertEquals(18, score(input(mood = 1, weather = OutingWeather.RAINY_WIND, stimuli = StimulusTag.ALL)))
    }

    @Test
    fun gradeAndLevelThresholds() {
        val cases = listOf(
            input(SUNNY_MILD, sniff = 10, mood = 4, stimuli = listOf(StimulusTag.TRAFFIC_HORN)) to "82 自在畅玩 GOOD",
            input(SUNNY_MILD, mood = 4, poop = NONE) to "81 温和适应 GOOD",
            input(BREEZY, sniff = 10, mood = 2, poop = SOFT) to "65 温和适应 GOOD",
            input(SUNNY_MILD, mood = 2) to "64 轻度敏感 WARN",
            input(SUNNY_MILD, mood = 1, poop = NONE) to "48 轻度敏感 WARN",
            input(SUNNY_MILD, mood = 1, stimuli = listOf(StimulusTag.STRANGERS)) to "47 建议减压 ALERT",
        )
        for ((i, expected) in cases) {
            val r = evaluate(i)
            assertEquals(expected, "${r.score} ${r.grade} ${r.levelCode}")
            assertEquals(r.levelCode, OutingComfortEngine.levelCodeForScore(r.score))
        }
    }

    @Test
    fun adviceFollowsPriority() {
        assertTrue(evaluate(input(HUMID_HOT, poop = ABNORMAL)).advice.startsWith("本次排便偏稀"))
        assertTrue(evaluate(input(HUMID_HOT, sniff = 4)).advice.startsWith("下次可多留"))
        assertTrue(evaluate(input(HUMID_HOT, sniff = 5)).advice.startsWith("闷热时段"))
        assertTrue(evaluate(input(sniff = 5)).advice.startsWith("当前外出节奏非常舒适"))
    }

    @Test
    fun summarizeRecentAggregatesStoredScores() {
        fun rec(score: Int, minutes: Int) = OutingReviewRecord(
            "id", "b", "d", 0L, "BREEZY", minutes, 0, 0, 3, emptyList(), "NORMAL", score, "", "", "",
        )
        assertEquals(OutingComfortEngine.SevenDayStats(0, 0, 0, 0, 0), OutingComfortEngine.summarizeRecent(emptyList()))
        assertEquals(
            OutingComfortEngine.SevenDayStats(averageScore = 70, bestScore = 75, sensitiveCount = 1, totalMinutes = 60, totalSessions = 3),
            OutingComfortEngine.summarizeRecent(listOf(rec(70, 20), rec(75, 30), rec(64, 10))),
        )
        assertEquals(73, OutingComfortEngine.summarizeRecent(listOf(rec(70, 1), rec(75, 1))).averageScore)
    }
}
