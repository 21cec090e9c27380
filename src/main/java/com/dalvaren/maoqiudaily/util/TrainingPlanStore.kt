/*
 * Stores training session logs for every baby as a single JSON list under one MMKV key, alongside
 * a per-baby active course id and a per-baby seeded flag. Each change goes through readAll and
 * writeAll, which decode and re-encode the whole list, so adding, seeding or clearing rewrites
 * every baby's logs. getLogs filters that list to one baby and sorts it newest first.
 * ensureDemoSeeded adds demo sessions tagged isDemo, which lets clearDemo remove only those later.
 */
package com.dalvaren.maoqiudaily.util

import com.dalvaren.maoqiudaily.data.TrainingSessionLog
import com.dalvaren.maoqiudaily.domain.TrainingPlanEngine
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.util.UUID
import java.util.concurrent.TimeUnit

object TrainingPlanStore {
    private const val KEY_SESSION_LOGS = "yy_training_session_logs_v1"
    private const val KEY_ACTIVE_COURSE_PREFIX = "yy_active_course_"
    private const val KEY_SEEDED_PREFIX = "yy_training_seeded_"
    private val gson = Gson()

    fun ensureDemoSeeded(babyId: String) {
        if (babyId.isBlank()) return
        // The seeded flag is checked first, so demo logs are added at most once per baby.
        val seeded = MMKVStore.getBoolean("$KEY_SEEDED_PREFIX$babyId", false)
        if (seeded) return
        // A baby who already has logs is marked seeded without demos, so real history never gets
        // demo entries mixed in.
        if (getLogs(babyId).isNotEmpty()) {
            MMKVStore.putBoolean("$KEY_SEEDED_PREFIX$babyId", true)
            return
        }
        val now = System.currentTimeMillis()
        val activeCourseId = getActiveCourseId(babyId)
        // Each entry: days ago, duration in seconds, mastery stars
        val demos = listOf(
            Triple(6, 300, 4),
            Triple(5, 360, 4),
            Triple(4, 320, 4),
            Triple(3, 420, 5),
            Triple(2, 390, 5),
            Triple(1, 450, 5)
        ).mapIndexed { index, (daysAgo, durationSec, mastery) ->
            val ts = now - TimeUnit.DAYS.toMillis(daysAgo.toLong())
            // For example, daysAgo 6 sets the timestamp 518,400,000 ms before now.
            TrainingSessionLog(
                id = "demo_ts_${babyId}_${index}",
                babyId = babyId,
                courseId = activeCourseId,
                dayKey = PetLocalAnalytics.dayKey(ts),
                durationSec = durationSec,
                masteryStars = mastery,
                note = "第 ${index + 1} 次阶段巩固，奖励反馈积极",
                timestampMs = ts,
                isDemo = true
            )
        }
        // Appends to every baby's logs, not just this baby's, because the single key holds all of
        // them.
        val all = readAll().toMutableList()
        all.addAll(demos)
        writeAll(all)
        MMKVStore.putBoolean("$KEY_SEEDED_PREFIX$babyId", true)
    }

    /**
     * A missing or blank stored value falls back to the first course in
     * TrainingPlanEngine.COURSES.
     */
    fun getActiveCourseId(babyId: String): String {
        return MMKVStore.getString("$KEY_ACTIVE_COURSE_PREFIX$babyId")
            .takeIf { it.isNotBlank() }
            ?: TrainingPlanEngine.COURSES[0].id
    }

    fun setActiveCourseId(babyId: String, courseId: String) {
        if (babyId.isBlank()) return
        MMKVStore.putString("$KEY_ACTIVE_COURSE_PREFIX$babyId", courseId)
    }

    fun getLogs(babyId: String): List<TrainingSessionLog> = readAll()
        .filter { it.babyId == babyId }
        .sortedByDescending { it.timestampMs }

    fun addLog(
        babyId: String,
        courseId: String,
        durationSec: Int,
        masteryStars: Int,
        note: String
    ): TrainingSessionLog {
        val now = System.currentTimeMillis()
        // Duration is raised to at least 30 seconds and stars are clamped to 1..5, so 10 s with 7
        // stars is stored as 30 and 5.
        val item = TrainingSessionLog(
            id = "ts_${UUID.randomUUID().toString().take(8)}",
            babyId = babyId,
            courseId = courseId,
            dayKey = PetLocalAnalytics.dayKey(now),
            durationSec = durationSec.coerceAtLeast(30),
            masteryStars = masteryStars.coerceIn(1, 5),
            note = note.trim(),
            timestampMs = now,
            isDemo = false
        )
        val all = readAll().toMutableList()
        all.add(item)
        writeAll(all)
        return item
    }

    fun clearDemo(babyId: String) {
        // Keeps other babies' logs and this baby's real logs, and the seeded flag stays set, so
        // demos are not added again.
        val all = readAll().filterNot { it.babyId == babyId && it.isDemo }
        writeAll(all)
    }

    private fun readAll(): List<TrainingSessionLog> {
        val raw = MMKVStore.getString(KEY_SESSION_LOGS)
        if (raw.isBlank()) return emptyList()
        // A blank value or JSON that fails to parse yields an empty list instead of an exception.
        return runCatching {
            // The TypeToken carries the generic element type, so Gson builds TrainingSessionLog
            // objects.
            val type = object : TypeToken<List<TrainingSessionLog>>() {}.type
            gson.fromJson<List<TrainingSessionLog>>(raw, type)
        }.getOrNull() ?: emptyList()
    }

    private fun writeAll(list: List<TrainingSessionLog>) {
        MMKVStore.putString(KEY_SESSION_LOGS, gson.toJson(list))
    }
}
