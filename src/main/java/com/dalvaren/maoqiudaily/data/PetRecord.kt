/*
 * One entry in a pet's diary, such as a walk review or the starter note. isDemo marks the starter
 * entries that PetStarterSeed creates and clearStarter removes.
 */
package com.dalvaren.maoqiudaily.data

data class PetRecord(
    val id: String,
    val babyId: String,
    val recordType: String,
    val category: String,
    val occurredAtMs: Long,
    val title: String,
    val content: String,
    val mood: String,
    val tags: List<String>,
    val photoUris: List<String>,
    val location: String,
    val metrics: Map<String, Float>,
    val isDemo: Boolean,
)
