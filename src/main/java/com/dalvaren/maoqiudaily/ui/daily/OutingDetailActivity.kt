/*
 * Shows one stored outing review, found by the id passed in the launching intent, and lets the
 * user save a note, run the simulated sync again, or delete the record. onCreate looks the record
 * up in OutingReviewStore, closes at once if none comes back, and otherwise calls render to fill
 * every block. The save and resync handlers each get the updated record from the store and call
 * render again, so render has to work when called many times on the same views. recordId is the
 * key shared by all three buttons.
 */
package com.dalvaren.maoqiudaily.ui.daily

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope

import com.dalvaren.maoqiudaily.R
import com.dalvaren.maoqiudaily.data.MockOutingSyncRepository
import com.dalvaren.maoqiudaily.data.OutingReviewRecord
import com.dalvaren.maoqiudaily.data.OutingSyncStatus
import com.dalvaren.maoqiudaily.data.OutingWeather
import com.dalvaren.maoqiudaily.data.PoopStatus
import com.dalvaren.maoqiudaily.data.StimulusTag
import com.dalvaren.maoqiudaily.domain.OutingComfortEngine
import com.dalvaren.maoqiudaily.ui.widget.PetRingProgressView
import com.dalvaren.maoqiudaily.util.OutingReviewStore
import com.dalvaren.maoqiudaily.util.SystemBars

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import kotlinx.coroutines.launch

/**
 * 遛宠复盘详情页 [OutingDetailActivity]
 *
 * 展示指定 [OutingReviewRecord] 的完整复盘信息
 * （评分 / KPI / 天气 / 排便 / 刺激因素 / 建议 / 用户补充 / 云端回执）。
 * 数据来源 [OutingReviewStore] 本地存储，云端回执由 [MockOutingSyncRepository] 模拟生成。
 *
 * 输入参数，通过 `intent(context, recordId)` 构造 [Intent]：
 * - `extra_record_id`：要查看的记录 id。
 *
 * 信息架构与显隐规则：
 * - 上半：[PetRingProgressView] 展示舒适度分数，环颜色映射舒适度等级；[TextView] 显示分档；
 *   演示记录小徽章（[R.id.tv_detail_demo_badge]）按需显隐；同步徽章颜色/文字映射 [OutingSyncStatus]。
 * - 中部 3 个核心指标 KPI：时长（分钟）、闻嗅时长（分钟）、累计轨迹（m / km）。
 * - 下半分节：环境因子（天气/情绪/排便/刺激清单）；建议文案；用户补充（[EditText] 可修改 +
 *   保存按钮，保存通过 [OutingReviewStore.updateNote] 写回）；云端回执（展示回执单号与同步时间）。
 *
 * 按钮：`btn_save_detail_note` 通过 [OutingReviewStore.updateNote] 更新备注并 Toast 提示；
 * `btn_detail_resync` 启动协程调用 [MockOutingSyncRepository.syncRecord] 模拟重新同步，
 * 完成后重新渲染并恢复按钮文字；`btn_detail_delete` 弹二次确认，确认后 [OutingReviewStore.delete] 并
 * finish 关闭页面。
 *
 * 生命周期：在 `onCreate` 读取 `extra_record_id`，未找到对应记录时直接 `finish()`。
 */
class OutingDetailActivity : AppCompatActivity() {

    /**
     * Empty until onCreate assigns it. The click handlers read it only when clicked, so they
     * always see the assigned value.
     */
    private var recordId: String = ""
    /**
     * Each activity instance gets its own repository. Only the resync handler uses it.
     */
    private val syncRepo = MockOutingSyncRepository()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        SystemBars.enableEdgeToEdge(this)
        setContentView(R.layout.activity_outing_detail)
        SystemBars.applySystemBarInsets(findViewById(R.id.detail_top_bar), top = true, bottom = true)
        findViewById<View>(R.id.btn_detail_back).setOnClickListener { finish() }

        // A missing extra becomes an empty string. It is still passed to the store lookup, and the
        // page closes only if that lookup returns null.
        recordId = intent.getStringExtra(EXTRA_RECORD_ID) ?: ""
        val record = OutingReviewStore.getById(recordId)
        if (record == null) {
            // 找不到记录（已删除 / 空 id）：关闭页面避免空白。
            finish(); return
        }
        // The first render also fills the note field with the saved note, because the field is
        // still empty at this point.
        render(record)

        // 保存用户补充说明：写回备注字段。
        findViewById<View>(R.id.btn_save_detail_note).setOnClickListener {
            // The field's text may be null. orEmpty turns that into "", so saving an empty field
            // sends an empty note rather than null.
            val note = findViewById<EditText>(R.id.et_detail_note).text?.toString().orEmpty()
            // updateNote gives back the refreshed record or null. On null, nothing is re-rendered
            // and no toast is shown.
            OutingReviewStore.updateNote(recordId, note)?.let { refreshed ->
                render(refreshed)
                Toast.makeText(this, R.string.hw_outing_note_saved, Toast.LENGTH_SHORT).show()
            }
        }

        // 重新同步：模拟重新同步，完成后刷新页面并恢复按钮。
        findViewById<View>(R.id.btn_detail_resync).setOnClickListener { btn ->
            btn.isEnabled = false
            (btn as? TextView)?.text = getString(R.string.hw_outing_syncing)
            // The button is disabled before launch, so it ignores further taps until this sync
            // restores it. The coroutine belongs to lifecycleScope and is cancelled with the
            // activity.
            lifecycleScope.launch {
                val receipt = syncRepo.syncRecord(recordId)
                // The page is redrawn from the store rather than from the receipt, which is used
                // only for its id in the toast. If the record is gone, rendering is skipped but
                // the button is still restored.
                OutingReviewStore.getById(recordId)?.let { render(it) }
                btn.isEnabled = true
                (btn as? TextView)?.text = getString(R.string.hw_outing_resync)
                Toast.makeText(this@OutingDetailActivity, "同步回执已更新：${receipt.receiptId}", Toast.LENGTH_SHORT).show()
            }
        }

        // 删除记录：弹出确认框，确认后移除并关闭页面。
        findViewById<View>(R.id.btn_detail_delete).setOnClickListener {
            // Cancel has a null listener and only dismisses the dialog. Confirm deletes the record
            // and then closes the page, so the removed record is never shown.
            AlertDialog.Builder(this)
                .setTitle(R.string.hw_outing_delete)
                .setMessage("删除后本条复盘将从本地与趋势图移除，确认删除？")
                .setNegativeButton(R.string.common_cancel, null)
                .setPositiveButton(R.string.common_confirm) { _, _ ->
                    OutingReviewStore.delete(recordId)
                    finish()
                }
                .show()
        }
    }

    /** 用 [rec] 全量刷新详情页所有区块（评分 / 同步 / KPI / 描述 / 建议 / 回执）。 */
    private fun render(rec: OutingReviewRecord) {
        // 评分环 + 大号分数 + 等级标签（环颜色映射舒适度等级）
        val ring = findViewById<PetRingProgressView>(R.id.ring_detail_score)
        // The ring takes a fraction, so a score of 72 fills 0.72 of the ring.
        ring.setProgress(rec.comfortScore / 100f)
        ring.setCenterText(rec.comfortScore.toString(), "舒适度")
        // Only the codes "GOOD" and "WARN" get their own colors. Any other code falls through to
        // the alert color.
        val comfortLevel = OutingComfortEngine.levelCodeForScore(rec.comfortScore)
        ring.setRingColor(
            when (comfortLevel) {
                "GOOD" -> ContextCompat.getColor(this, R.color.badge_good_text)
                "WARN" -> ContextCompat.getColor(this, R.color.badge_warn_text)
                else -> ContextCompat.getColor(this, R.color.badge_alert_text)
            },
        )

        findViewById<TextView>(R.id.tv_detail_grade).text = rec.comfortGrade
        findViewById<TextView>(R.id.tv_detail_time).text =
            SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(Date(rec.timestampMs))
        findViewById<View>(R.id.tv_detail_demo_badge).visibility =
            if (rec.isDemo) View.VISIBLE else View.GONE

        // 同步状态徽标颜色映射：已同步 / 其余一律显示待同步。
        val sync = OutingSyncStatus.fromName(rec.syncStatus)
        // Every status other than SYNCED, whatever it is, shows the PENDING label with the warning
        // style.
        val isSynced = sync == OutingSyncStatus.SYNCED
        findViewById<TextView>(R.id.tv_detail_sync_badge).apply {
            text = if (isSynced) OutingSyncStatus.SYNCED.label else OutingSyncStatus.PENDING.label
            setBackgroundResource(if (isSynced) R.drawable.bg_badge_good else R.drawable.bg_badge_warn)
            setTextColor(ContextCompat.getColor(this@OutingDetailActivity, if (isSynced) R.color.badge_good_text else R.color.badge_warn_text))
        }

        // 三个核心指标 KPI：时长 / 闻嗅时长 / 累计轨迹（≥1000m 折算为 km）。
        findViewById<TextView>(R.id.tv_kpi_duration).text = "${rec.durationMin}分"
        findViewById<TextView>(R.id.tv_kpi_sniff).text = "${rec.sniffMinutes}分"
        // For example, 1500 gives "1.50km" and 999 gives "999m". Locale.US keeps the dot as the
        // decimal separator.
        findViewById<TextView>(R.id.tv_kpi_distance).text =
            if (rec.distanceMeters >= 1000) String.format(Locale.US, "%.2fkm", rec.distanceMeters / 1000f) else "${rec.distanceMeters}m"

        // 环境因子：天气 + 情绪 + 排便 + 刺激清单。
        val weatherLabel = OutingWeather.fromName(rec.weather).label
        val poopLabel = PoopStatus.fromName(rec.poopStatus).label
        // Tag names that StimulusTag cannot resolve are dropped. If no tags remain, whether the
        // list was empty or all were unknown, the single fallback text is shown instead.
        val stimuli = rec.stimulusTags.mapNotNull { StimulusTag.fromName(it)?.label }
            .ifEmpty { listOf("无明显外界干扰") }
            .joinToString("、")
        findViewById<TextView>(R.id.tv_detail_factors).text =
            "天气：$weatherLabel\n情绪评分：${rec.moodRating} / 5 星\n排便状态：$poopLabel\n环境要素：$stimuli"

        findViewById<TextView>(R.id.tv_detail_advice).text = rec.advice

        // 云端回执：已同步且有回执单号时展示单号与同步时间，否则提示可重新同步。
        findViewById<TextView>(R.id.tv_detail_receipt).text = when {
            // A receipt is shown only when the record is synced and has a non-blank receipt id. A
            // syncedAtMs of zero or less shows the "just now" text instead of a time.
            isSynced && rec.syncReceiptId.isNotBlank() -> {
                val syncedAt = if (rec.syncedAtMs > 0) {
                    SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(Date(rec.syncedAtMs))
                } else "刚刚"
                "回执单号：${rec.syncReceiptId}\n同步时间：$syncedAt（本地优先持久化）"
            }
            else -> "本地已保存，尚未触发模拟云端回执，可点击右上角「重新同步」生成回执单号。"
        }

        // 用户补充说明：仅当输入框为空时回填已保存备注，避免干扰用户编辑中的草稿。
        val editNote = findViewById<EditText>(R.id.et_detail_note)
        // After the first fill, a non-blank field is never overwritten, so notes saved from
        // elsewhere do not replace what is typed.
        if (editNote.text.isNullOrBlank() && rec.note.isNotBlank()) {
            editNote.setText(rec.note)
        }
    }

    companion object {
        /**
         * onCreate reads the extra under this same key that intent() writes it with.
         */
        private const val EXTRA_RECORD_ID = "extra_record_id"

        /** 构造 [OutingDetailActivity] 的 [Intent]，通过 `extra_record_id` 携带复盘 id。 */
        fun intent(context: Context, recordId: String): Intent =
            Intent(context, OutingDetailActivity::class.java).putExtra(EXTRA_RECORD_ID, recordId)
    }
}
