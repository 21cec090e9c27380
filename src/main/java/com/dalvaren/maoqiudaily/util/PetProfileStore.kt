/*
 * Keeps the pet profiles, the id of the current one and every pet's diary records, each list as
 * JSON in MMKVStore. Like the other stores, each call reads a whole list and writes it back.
 */
package com.dalvaren.maoqiudaily.util

import com.dalvaren.maoqiudaily.data.PetProfile
import com.dalvaren.maoqiudaily.data.PetRecord
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

object PetProfileStore {
    private const val KEY_PROFILES = "yy_pet_profiles_v1"
    private const val KEY_CURRENT_PET = "yy_current_pet_id"
    private const val KEY_RECORDS = "yy_pet_records_v1"
    private val gson = Gson()

    /** Null until a profile has been added. */
    fun getCurrentProfile(): PetProfile? {
        val id = MMKVStore.getString(KEY_CURRENT_PET)
        return readList(KEY_PROFILES, PetProfile::class.java).firstOrNull { it.id == id }
    }

    /** Stores [profile] and makes it the current one. */
    fun addProfile(profile: PetProfile) {
        MMKVStore.putString(KEY_PROFILES, gson.toJson(readList(KEY_PROFILES, PetProfile::class.java) + profile))
        MMKVStore.putString(KEY_CURRENT_PET, profile.id)
    }

    fun addRecord(record: PetRecord) {
        MMKVStore.putString(KEY_RECORDS, gson.toJson(readList(KEY_RECORDS, PetRecord::class.java) + record))
    }

    /** Removes only this pet's demo records and keeps its own and other pets' records. */
    fun clearDemo(babyId: String) {
        val kept = readList(KEY_RECORDS, PetRecord::class.java).filterNot { it.babyId == babyId && it.isDemo }
        MMKVStore.putString(KEY_RECORDS, gson.toJson(kept))
    }

    private fun <T> readList(key: String, type: Class<T>): List<T> {
        val raw = MMKVStore.getString(key)
        if (raw.isBlank()) return emptyList()
        val listType = TypeToken.getParameterized(List::class.java, type).type
        return runCatching { gson.fromJson<List<T>>(raw, listType) }.getOrNull() ?: emptyList()
    }
}
