/*
 * Simulates uploading an outing review record. syncRecord waits a configurable delay, draws a
 * receipt id from a counter shared by every instance, passes the record id, receipt and sync time
 * to a persistence hook, and returns a receipt labelled as synced. By default the hook marks the
 * record synced in OutingReviewStore, and a zero or negative delay skips the wait.
 */
package com.dalvaren.maoqiudaily.data

import com.dalvaren.maoqiudaily.util.OutingReviewStore
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.delay

class MockOutingSyncRepository(
    private val simulatedDelayMs: Long = 420L,
    private val persistHook: (String, String, Long) -> Unit = { id, receipt, time ->
        OutingReviewStore.markSynced(id, receipt, time)
    }
) {
    data class OutingSyncReceipt(
        val recordId: String,
        val receiptId: String,
        val syncedAtMs: Long,
        val statusText: String
    )

    suspend fun syncRecord(
        recordId: String,
        nowMs: Long = System.currentTimeMillis()
    ): OutingSyncReceipt {
        if (simulatedDelayMs > 0L) delay(simulatedDelayMs)
        /**
         * The date in the receipt comes from nowMs, while syncedAtMs on the next line reads the
         * live clock, so the two can differ when a caller passes an explicit time.
         */
        val receiptId = generateReceiptId(nowMs, seq.incrementAndGet())
        val syncedAtMs = System.currentTimeMillis()
        persistHook(recordId, receiptId, syncedAtMs)
        return OutingSyncReceipt(
            recordId = recordId,
            receiptId = receiptId,
            syncedAtMs = syncedAtMs,
            statusText = OutingSyncStatus.SYNCED.label
        )
    }

    companion object {
        private val seq = AtomicInteger(2000)

        // Builds ids of the form OUT-yyyyMMdd-NNNN with a four-digit suffix.
        fun generateReceiptId(nowMs: Long, sequenceNumber: Int): String {
            val day = SimpleDateFormat("yyyyMMdd", Locale.US).format(Date(nowMs))
            // For example, 2001 gives 3001, and 9000 wraps to 1000. A negative count, once the
            // counter wraps past Int.MAX_VALUE, falls below 1000 and is clamped up to 1000.
            val suffix = (sequenceNumber % 9000 + 1000).coerceIn(1000, 9999)
            return "OUT-$day-$suffix"
        }
    }
}
