/*
 * Four stool states, each with a display label and a score adjustment.
 */
package com.dalvaren.maoqiudaily.data

enum class PoopStatus(
    val label: String,
    val scoreDelta: Int,
) {
    NORMAL("成形正常", 5),
    SOFT("略偏软", -4),
    NONE("未排便", 0),
    ABNORMAL("稀软需观察", -10),
    ;

    companion object {
        val ALL: List<PoopStatus> = listOf(NORMAL, SOFT, NONE, ABNORMAL)

        /**
         * Any unmatched name falls back to NORMAL.
         */
        fun fromName(raw: String): PoopStatus =
            ALL.find { it.name == raw } ?: NORMAL
    }
}
