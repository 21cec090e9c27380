package com.dalvaren.maoqiudaily.data

import java.util.Calendar
import org.junit.Assert.assertEquals
import org.junit.Test

class MockOutingSyncRepositoryTest {
    @Test
    fun receiptSuffixWrapsAndClamps() {
        val ms = Calendar.getInstance().apply { set(2026, Calendar.MARCH, 5, 12, 0) }.timeInMillis
        assertEquals(
            listOf("OUT-20260305-3001", "OUT-20260305-1000", "OUT-20260305-9999", "OUT-20260305-1000"),
            listOf(2001, 9000, 8999, -5).map { MockOutingSyncRepository.generateReceiptId(ms, it) },
        )
    }
}
