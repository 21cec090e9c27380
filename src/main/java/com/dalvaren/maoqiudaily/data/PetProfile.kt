/*
 * One pet's profile: its id, which the stores use as babyId, and its display name.
 */
package com.dalvaren.maoqiudaily.data

data class PetProfile(
    val id: String,
    val name: String,
)
