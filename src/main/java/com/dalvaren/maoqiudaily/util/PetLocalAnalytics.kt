/*
 * Local calendar helpers for the stores: dayKey turns a time into its day on this device.
 */
package com.dalvaren.maoqiudaily.util

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object PetLocalAnalytics {
    /** The local day of [ms] as "yyyy-MM-dd". */
    fun dayKey(ms: Long): String = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date(ms))
}
