package com.dalvaren.maoqiudaily.ui.daily

import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import com.dalvaren.maoqiudaily.R
import com.dalvaren.maoqiudaily.click
import com.dalvaren.maoqiudaily.text
import com.dalvaren.maoqiudaily.util.OutingReviewStore
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class OutingDetailActivityTest {
    private fun open(id: String) = Robolectric.buildActivity(
        OutingDetailActivity::class.java,
        OutingDetailActivity.intent(RuntimeEnvironment.getApplication(), id),
    ).setup().get()

    @Test
    fun rendersSavesNoteResyncsAndDeletes() {
        OutingReviewStore.ensureDemoSeeded("b1")
        val rec = OutingReviewStore.getReviews("b1").first()
        val detail = open(rec.id)
        assertEquals(listOf("36分", "13分", "1.78km"), listOf(R.id.tv_kpi_duration, R.id.tv_kpi_sniff, R.id.tv_kpi_distance).map { detail.text(it) })
        assertTrue(detail.text(R.id.tv_detail_factors).startsWith("天气：微风凉爽\n情绪评分：5 / 5 星\n排便状态：成形正常\n环境要素：草地开阔"))
        assertTrue(detail.text(R.id.tv_detail_receipt).contains(rec.syncReceiptId))

        detail.findViewById<EditText>(R.id.et_detail_note).setText("  换了新路线 ")
        detail.click(R.id.btn_save_detail_note)
        assertEquals("换了新路线", OutingReviewStore.getById(rec.id)!!.note)

        detail.click(R.id.btn_detail_resync)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        val receipt = OutingReviewStore.getById(rec.id)!!.syncReceiptId
        assertNotEquals(rec.syncReceiptId, receipt)
        assertTrue(detail.text(R.id.tv_detail_receipt).contains(receipt))
        assertEquals("重新同步", detail.text(R.id.btn_detail_resync))

        detail.click(R.id.btn_detail_delete)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(OutingReviewStore.getById(rec.id))
        assertTrue(detail.isFinishing)
    }

    @Test
    fun pendingShortRecordShowsMetresAndNoReceipt() {
        OutingReviewStore.ensureDemoSeeded("b1")
        val rec = OutingReviewStore.getReviews("b1").first()
            .copy(id = "out_1", distanceMeters = 999, syncStatus = "PENDING", syncReceiptId = "", isDemo = false, stimulusTags = listOf("GONE"))
        OutingReviewStore.save(rec)
        val detail = open(rec.id)
        assertEquals("999m", detail.text(R.id.tv_kpi_distance))
        assertTrue(detail.text(R.id.tv_detail_factors).endsWith("环境要素：无明显外界干扰"))
        assertTrue(detail.text(R.id.tv_detail_receipt).startsWith("本地已保存，尚未触发"))
        assertEquals(View.GONE, detail.findViewById<View>(R.id.tv_detail_demo_badge).visibility)
    }

    @Test
    fun unknownIdClosesAtOnce() {
        assertTrue(open("missing").isFinishing)
    }
}
