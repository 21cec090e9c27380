/*
 * Four outing weather kinds, each with a display label and a comfort score adjustment.
 */
package com.dalvaren.maoqiudaily.data

enum class OutingWeather(
    val label: String,
    val comfortDelta: Int,
) {
    SUNNY_MILD("晴暖舒适", 6),
    BREEZY("微风凉爽", 8),
    HUMID_HOT("闷热偏晒", -8),
    RAINY_WIND("阴雨风大", -10),
    ;

    companion object {
        val ALL: List<OutingWeather> = listOf(SUNNY_MILD, BREEZY, HUMID_HOT, RAINY_WIND)

        /**
         * Unknown names fall back to SUNNY_MILD.
         */
        fun fromName(raw: String): OutingWeather =
            ALL.find { it.name == raw } ?: SUNNY_MILD
    }
}
