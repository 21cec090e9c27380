/*
 * Creates the first pet profile on a fresh install, makes it current and adds its starter diary
 * record, marked as demo. clearStarter removes those starter records again.
 */
package com.dalvaren.maoqiudaily.util

import com.dalvaren.maoqiudaily.data.PetProfile
import com.dalvaren.maoqiudaily.data.PetRecord
import java.util.UUID

object PetStarterSeed {
    private const val STARTER_PET_NAME = "毛球"

    /** Returns the current profile, creating the starter one when there is none. */
    fun ensureStarter(): PetProfile {
        PetProfileStore.getCurrentProfile()?.let { return it }
        val profile = PetProfile(id = "pet_${UUID.randomUUID().toString().take(8)}", name = STARTER_PET_NAME)
        PetProfileStore.addProfile(profile)
        PetProfileStore.addRecord(
            PetRecord(
                id = "starter_${profile.id}",
                babyId = profile.id,
                recordType = "DIARY",
                category = "STARTER",
                occurredAtMs = System.currentTimeMillis(),
                title = "欢迎 $STARTER_PET_NAME 入住",
                content = "每次外出回来做一次复盘，7 天趋势会显示在首页",
                mood = "HAPPY",
                tags = listOf("新手引导"),
                photoUris = emptyList(),
                location = "",
                metrics = emptyMap(),
                isDemo = true,
            ),
        )
        return profile
    }

    fun clearStarter(petId: String) {
        PetProfileStore.clearDemo(petId)
    }
}
