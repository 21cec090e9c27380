/*
 * Keeps every baby's outing reviews as one JSON list in MMKV. Each public call reads the whole
 * list, changes it in memory and writes it all back. Demo seeding builds seven sample outings once
 * per baby and scores each with OutingComfortEngine. A per-baby flag records that seeding has been
 * handled. Sync state is the SYNCED status name plus a receipt id and a sync time on each record.
 */
package com.dalvaren.maoqiudaily.util

import com.dalvaren.maoqiudaily.data.OutingReviewRecord
import com.dalvaren.maoqiudaily.data.OutingSyncStatus
import com.dalvaren.maoqiudaily.data.OutingWeather
import com.dalvaren.maoqiudaily.data.PoopStatus
import com.dalvaren.maoqiudaily.data.StimulusTag
import com.dalvaren.maoqiudaily.domain.OutingComfortEngine
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.UUID
import java.util.concurrent.TimeUnit

/**
 * 外出复盘仓库：记录 + 演示数据 seed + 同步状态标记。
 */
object OutingReviewStore {
    /**
     * Records for all babies share this single key, so readAll and writeAll always move the full
     * list.
     */
    private const val KEY_REVIEWS = "yy_outing_reviews_v1"
    /**
     * The baby id is appended to this prefix, for example "yy_outing_seeded_b1", to mark seeding
     * as handled for that baby.
     */
    private const val KEY_SEEDED_PREFIX = "yy_outing_seeded_"

    private val gson = Gson()

    /**
     * Returns early for a blank id or when the flag is already set. If the baby already has
     * records, it only sets the flag, so real data never gets demo entries mixed in.
     */
    fun ensureDemoSeeded(babyId: String) {
        if (babyId.isBlank()) return
        val seededKey = "$KEY_SEEDED_PREFIX$babyId"
        if (MMKVStore.getBoolean(seededKey, false)) return
        val existing = getReviews(babyId)
        if (existing.isNotEmpty()) {
            MMKVStore.putBoolean(seededKey, true)
            return
        }
        val now = System.currentTimeMillis()
        val specs = listOf(
            SampleSpec(6, OutingWeather.BREEZY, 35, 1650, 12, 5, listOf(StimulusTag.OPEN_GRASS), PoopStatus.NORMAL, "傍晚草坪嗅闻很放松，主动回头看人"),
            SampleSpec(5, OutingWeather.SUNNY_MILD, 28, 1320, 8, 4, listOf(StimulusTag.STRANGERS), PoopStatus.NORMAL, "小区步道遇邻居打招呼，用零食引导稳定"),
            SampleSpec(4, OutingWeather.HUMID_HOT, 22, 980, 5, 3, listOf(StimulusTag.TRAFFIC_HORN, StimulusTag.BICYCLE_SCOOTER), PoopStatus.SOFT, "路边喇叭稍紧张，改走树荫小路后缓和"),
            SampleSpec(3, OutingWeather.BREEZY, 40, 1920, 14, 5, listOf(StimulusTag.OPEN_GRASS, StimulusTag.OTHER_PETS), PoopStatus.NORMAL, "和熟悉的柴犬斜向绕行打招呼很顺利"),
            SampleSpec(2, OutingWeather.RAINY_WIND, 18, 720, 4, 3, listOf(StimulusTag.CONSTRUCTION), PoopStatus.NONE, "雨天短时出门，避开修路围挡区"),
            SampleSpec(1, OutingWeather.SUNNY_MILD, 32, 1540, 11, 4, listOf(StimulusTag.OPEN_GRASS), PoopStatus.NORMAL, "节奏平稳，回家后主动喝水休息"),
            SampleSpec(0, OutingWeather.BREEZY, 36, 1780, 13, 5, listOf(StimulusTag.OPEN_GRASS), PoopStatus.NORMAL, "今日状态极佳，全程松绳随行")
        )
        // Each spec is timestamped daysAgo days before now, minus two hours. For example, daysAgo
        // 3 gives now − 3 days − 2 h. The index idx feeds both the record id and the receipt
        // number.
        val list = specs.mapIndexed { idx, spec ->
            val dayStart = now - TimeUnit.DAYS.toMillis(spec.daysAgo.toLong()) - TimeUnit.HOURS.toMillis(2)
            val result = OutingComfortEngine.evaluate(
                OutingComfortEngine.OutingInput(
                    weather = spec.weather,
                    durationMin = spec.durationMin,
                    distanceMeters = spec.distanceMeters,
                    sniffMinutes = spec.sniffMin,
                    moodRating = spec.mood,
                    stimuli = spec.stimuli,
                    poopStatus = spec.poop
                )
            )
            // This yyyyMMdd string is used only in the receipt id. For idx 2 the receipt becomes
            // "OUT-<date>-1022" after zero-padding 1022 to four digits.
            val date = SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(Date(dayStart))
            OutingReviewRecord(
                id = "demo_outing_${babyId}_$idx",
                babyId = babyId,
                dayKey = PetLocalAnalytics.dayKey(dayStart),
                timestampMs = dayStart,
                weather = spec.weather.name,
                durationMin = spec.durationMin,
                distanceMeters = spec.distanceMeters,
                sniffMinutes = spec.sniffMin,
                moodRating = spec.mood,
                stimulusTags = spec.stimuli.map { it.name },
                poopStatus = spec.poop.name,
                comfortScore = result.score,
                comfortGrade = result.grade,
                advice = result.advice,
                note = spec.note,
                syncStatus = OutingSyncStatus.SYNCED.name,
                syncReceiptId = "OUT-$date-${String.format(Locale.US, "%04d", 1020 + idx)}",
                syncedAtMs = dayStart + 1200L,
                isDemo = true
            )
        }
        // The demo list is appended to the records of all babies, so other babies' data is kept in
        // the single stored list.
        val all = readAll().toMutableList()
        all.addAll(list)
        writeAll(all)
        MMKVStore.putBoolean(seededKey, true)
    }

    /**
     * Filters by baby id and returns the newest records first by timestampMs.
     */
    fun getReviews(babyId: String): List<OutingReviewRecord> {
        return readAll()
            .filter { it.babyId == babyId }
            .sortedByDescending { it.timestampMs }
    }

    fun getById(id: String): OutingReviewRecord? {
        return readAll().firstOrNull { it.id == id }
    }

    /**
     * Works as an upsert by id: an existing record is replaced at its position, otherwise the new
     * record is appended.
     */
    fun save(record: OutingReviewRecord) {
        val list = readAll().toMutableList()
        val idx = list.indexOfFirst { it.id == record.id }
        if (idx >= 0) list[idx] = record else list.add(record)
        writeAll(list)
    }

    /**
     * Returns null and writes nothing for an unknown id. Otherwise it stores the trimmed note and
     * returns the updated copy.
     */
    fun updateNote(id: String, note: String): OutingReviewRecord? {
        val list = readAll().toMutableList()
        val idx = list.indexOfFirst { it.id == id }
        if (idx < 0) return null
        val updated = list[idx].copy(note = note.trim())
        list[idx] = updated
        writeAll(list)
        return updated
    }

    /**
     * Uses the same lookup as updateNote. It overwrites status, receipt and time even when the
     * record was already synced.
     */
    fun markSynced(id: String, receiptId: String, syncedAtMs: Long): OutingReviewRecord? {
        val list = readAll().toMutableList()
        val idx = list.indexOfFirst { it.id == id }
        if (idx < 0) return null
        val updated = list[idx].copy(
            syncStatus = OutingSyncStatus.SYNCED.name,
            syncReceiptId = receiptId,
            syncedAtMs = syncedAtMs
        )
        list[idx] = updated
        writeAll(list)
        return updated
    }

    fun delete(id: String) {
        writeAll(readAll().filter { it.id != id })
    }

    /**
     * Removes only this baby's demo records. The seeded flag stays set, so ensureDemoSeeded will
     * not add them again.
     */
    fun clearDemo(babyId: String) {
        val kept = readAll().filterNot { it.babyId == babyId && it.isDemo }
        writeAll(kept)
    }

    /**
     * Counts by OutingSyncStatus.SYNCED's name, which both seeding and markSynced write.
     */
    fun countSynced(babyId: String): Int {
        return getReviews(babyId).count { it.syncStatus == OutingSyncStatus.SYNCED.name }
    }

    /**
     * Builds ids such as "out_" followed by the first eight characters of a random UUID.
     */
    fun newId(): String = "out_${UUID.randomUUID().toString().take(8)}"

    private fun readAll(): List<OutingReviewRecord> {
        val raw = MMKVStore.getString(KEY_REVIEWS)
        // A blank stored value means no records, and parsing is skipped.
        if (raw.isBlank()) return emptyList()
        val type = object : TypeToken<List<OutingReviewRecord>>() {}.type
        // Malformed JSON or a null parse result also yields an empty list. The next writeAll then
        // replaces the stored text with only the new contents.
        return runCatching { gson.fromJson<List<OutingReviewRecord>>(raw, type) }.getOrNull() ?: emptyList()
    }

    private fun writeAll(list: List<OutingReviewRecord>) {
        MMKVStore.putString(KEY_REVIEWS, gson.toJson(list))
    }

    /**
     * Holds the inputs for one demo outing. Its fields feed both OutingInput for scoring and the
     * stored record.
     */
    private data class SampleSpec(
        val daysAgo: Int,
        val weather: OutingWeather,
        val durationMin: Int,
        val distanceMeters: Int,
        val sniffMin: Int,
        val mood: Int,
        val stimuli: List<StimulusTag>,
        val poop: PoopStatus,
        val note: String
    )
}
