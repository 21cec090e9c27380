/*
 * Six walk stimuli, each with a label, a stress penalty and a handling tip; a negative penalty, as
 * on OPEN_GRASS, lowers stress rather than raising it.
 */
package com.dalvaren.maoqiudaily.data

enum class StimulusTag(
    val label: String,
    val stressPenalty: Int,
    val tip: String,
) {
    OPEN_GRASS(
        label = "草地开阔",
        stressPenalty = -6,
        tip = "开阔草地有助释放探索欲，可作为放松缓冲段",
    ),
    STRANGERS(
        label = "陌生人靠近",
        stressPenalty = 6,
        tip = "遇到路人时可提前保持 1.5 米缓冲并用零食引导关注",
    ),
    OTHER_PETS(
        label = "遇到同类",
        stressPenalty = 8,
        tip = "与陌生犬猫保持斜向绕行，避免正面对视僵持",
    ),
    TRAFFIC_HORN(
        label = "车流喇叭",
        stressPenalty = 12,
        tip = "避开晚高峰主干道，优先选内街或公园步道",
    ),
    CONSTRUCTION(
        label = "施工噪音",
        stressPenalty = 14,
        tip = "出现突发高分贝噪音时缩短停留并轻声安抚",
    ),
    BICYCLE_SCOOTER(
        label = "骑行穿梭",
        stressPenalty = 10,
        tip = "靠近非机动车道时收短牵引绳并走在靠内侧",
    ),
    ;

    companion object {
        /**
         * Holds all six entries in declaration order.
         */
        val ALL: List<StimulusTag> = listOf(
            OPEN_GRASS,
            STRANGERS,
            OTHER_PETS,
            TRAFFIC_HORN,
            CONSTRUCTION,
            BICYCLE_SCOOTER,
        )

        /**
         * Unlike the weather and stool lookups, an unmatched name yields null instead of a
         * default, so callers must handle it.
         */
        fun fromName(raw: String): StimulusTag? = ALL.find { it.name == raw }
    }
}
