/*
 * Scores one outing offline from mood, weather, poop status, sniff time, duration and stimuli,
 * then turns the score into a grade, level code, summary line and a single piece of advice.
 * evaluate is the only place that builds a ComfortResult. summarizeRecent aggregates comfortScore
 * values already stored on records. levelCodeForScore reuses evaluate's 65 and 48 thresholds for a
 * bare score. The object holds no state, so calls can come in any order.
 */
package com.dalvaren.maoqiudaily.domain

import com.dalvaren.maoqiudaily.data.OutingReviewRecord
import com.dalvaren.maoqiudaily.data.OutingWeather
import com.dalvaren.maoqiudaily.data.PoopStatus
import com.dalvaren.maoqiudaily.data.StimulusTag

import kotlin.math.roundToInt

/**
 * 离线规则引擎：
 * 输入当次外出 + 天气 + 心情 + 刺激源 + 拉屎状况，输出舒适度评分、等级、文案、建议。
 * 纯规则可解释、0 联网、0 推送。
 */
object OutingComfortEngine {

    data class OutingInput(
        val weather: OutingWeather,
        val durationMin: Int,
        val distanceMeters: Int,
        val sniffMinutes: Int,
        val moodRating: Int,          // 1~5
        val stimuli: List<StimulusTag>,
        val poopStatus: PoopStatus
    )

    data class ComfortResult(
        val score: Int,
        val grade: String,            // 自在畅玩 / 温和适应 / 轻度敏感 / 建议减压
        val levelCode: String,        // GOOD / WARN / ALERT
        val summary: String,
        val advice: String,
        val stressCount: Int
    )

    /** 7 日聚合统计 */
    data class SevenDayStats(
        val averageScore: Int,
        val bestScore: Int,
        val sensitiveCount: Int,
        val totalMinutes: Int,
        val totalSessions: Int
    )

    fun evaluate(input: OutingInput): ComfortResult {
        /**
         * Inputs are clamped first: mood to 1..5, duration to 5..180 minutes, and sniff time to at
         * most the clamped duration, so an overlong sniff counts as the whole outing.
         */
        val mood = input.moodRating.coerceIn(1, 5)
        val duration = input.durationMin.coerceIn(5, 180)
        val sniff = input.sniffMinutes.coerceIn(0, duration)

        // 基础分：心情主导
        var score = 26 + mood * 11
        // 天气修正
        score += input.weather.comfortDelta
        // 拉屎状况
        score += input.poopStatus.scoreDelta
        // 自由嗅闻比例加分（≥25% 满加，≥12% 半加）
        val sniffRatio = if (duration > 0) sniff.toFloat() / duration else 0f
        /**
         * Example: 10 sniff minutes out of 30 gives a ratio of 0.33 and adds 8. With mood 4 (base
         * 70) and 30 minutes (+5), that makes 83 before weather, poop and stimuli.
         */
        score += when {
            sniffRatio >= 0.25f -> 8
            sniffRatio >= 0.12f -> 4
            else -> 0
        }
        // 适中时长（20~55 分钟）最舒服
        score += when (duration) {
            in 20..55 -> 5
            in 56..90 -> 1
            in 5..19 -> 1
            else -> -6
        }
        // 刺激源扣分
        var stressCount = 0
        val tips = mutableListOf<String>()
        /**
         * Every tag's penalty is subtracted, but only tags with a positive penalty count as
         * stressors and add their tips, kept in list order.
         */
        for (tag in input.stimuli) {
            score -= tag.stressPenalty
            if (tag.stressPenalty > 0) {
                stressCount++
                tips += tag.tip
            }
        }
        /**
         * Clamping after all adjustments keeps the score within 18..100 however many penalties
         * stack up.
         */
        score = score.coerceIn(18, 100)

        val grade: String
        val levelCode: String
        /**
         * Scores of 82 and up and 65..81 are both GOOD and differ only in grade; 48..64 is WARN
         * and anything lower is ALERT.
         */
        when {
            score >= 82 -> { grade = "自在畅玩"; levelCode = "GOOD" }
            score >= 65 -> { grade = "温和适应"; levelCode = "GOOD" }
            score >= 48 -> { grade = "轻度敏感"; levelCode = "WARN" }
            else -> { grade = "建议减压"; levelCode = "ALERT" }
        }

        /**
         * Only one piece of advice is returned, chosen by priority: the first stressor's tip, then
         * abnormal poop, then under 5 sniff minutes, then humid heat.
         */
        val advice = when {
            tips.isNotEmpty() -> tips[0]
            input.poopStatus == PoopStatus.ABNORMAL ->
                "本次排便偏稀，回家后注意补充饮水并观察下一餐状态"
            sniff < 5 -> "下次可多留 5~8 分钟自由嗅闻时间，有助于提升外出松弛度"
            input.weather == OutingWeather.HUMID_HOT ->
                "闷热时段建议改在清晨或傍晚出门，随身携带便携水壶"
            else -> "当前外出节奏非常舒适，可保持该路线与 25~40 分钟时长"
        }

        /**
         * Produces text like "温和适应 · label · 嗅闻 10 分钟"; the stimulus count is appended only when
         * it is positive.
         */
        val summary = buildString {
            append(grade)
            append(" · ")
            append(input.weather.label)
            append(" · 嗅闻 ")
            append(sniff)
            append(" 分钟")
            if (stressCount > 0) {
                append(" · 遇 ")
                append(stressCount)
                append(" 项刺激源")
            }
        }
        return ComfortResult(score, grade, levelCode, summary, advice, stressCount)
    }

    fun summarizeRecent(records: List<OutingReviewRecord>): SevenDayStats {
        // An empty list returns all zeros and never divides by zero.
        if (records.isEmpty()) return SevenDayStats(0, 0, 0, 0, 0)
        var scoreSum = 0
        var best = 0
        var sensitive = 0
        var minutes = 0
        for (r in records) {
            scoreSum += r.comfortScore
            if (r.comfortScore > best) best = r.comfortScore
            // Below 65 is exactly what levelCodeForScore marks WARN or ALERT.
            if (r.comfortScore < 65) sensitive++
            minutes += r.durationMin
        }
        // roundToInt rounds halves up, so scores of 70 and 75 average 72.5 and give 73.
        return SevenDayStats(
            averageScore = (scoreSum.toFloat() / records.size).roundToInt(),
            bestScore = best,
            sensitiveCount = sensitive,
            totalMinutes = minutes,
            totalSessions = records.size
        )
    }

    /**
     * Uses the same thresholds as the level codes in evaluate.
     */
    fun levelCodeForScore(score: Int): String =
        when {
            score >= 65 -> "GOOD"
            score >= 48 -> "WARN"
            else -> "ALERT"
        }
}
