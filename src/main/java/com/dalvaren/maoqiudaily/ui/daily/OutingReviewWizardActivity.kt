/*
 * Runs a three-step form for reviewing a pet's outing, then saves it locally and starts a mock
 * cloud sync. User choices live in mutable fields on the activity. Each stepper, pill or mood tap
 * changes one field, redraws its own group and calls updatePreview, which scores the current
 * inputs with OutingComfortEngine. The navigation buttons move step between 1 and 3. On step 3,
 * "next" calls submitReview. It scores the inputs again, stores an OutingReviewRecord, may add a
 * diary PetRecord, and waits for a sync receipt before opening the detail screen and finishing.
 */
package com.dalvaren.maoqiudaily.ui.daily

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope

import com.dalvaren.maoqiudaily.R
import com.dalvaren.maoqiudaily.data.MockOutingSyncRepository
import com.dalvaren.maoqiudaily.data.OutingReviewRecord
import com.dalvaren.maoqiudaily.data.OutingSyncStatus
import com.dalvaren.maoqiudaily.data.OutingWeather
import com.dalvaren.maoqiudaily.data.PetRecord
import com.dalvaren.maoqiudaily.data.PoopStatus
import com.dalvaren.maoqiudaily.data.StimulusTag
import com.dalvaren.maoqiudaily.domain.OutingComfortEngine
import com.dalvaren.maoqiudaily.ui.widget.PetRingProgressView
import com.dalvaren.maoqiudaily.util.OutingReviewStore
import com.dalvaren.maoqiudaily.util.PetLocalAnalytics
import com.dalvaren.maoqiudaily.util.PetProfileStore
import com.dalvaren.maoqiudaily.util.SystemBars

import kotlinx.coroutines.launch

/**
 * 外出复盘分步录入：天气、时长、刺激源、排便、情绪打分与备注。
 */
class OutingReviewWizardActivity : AppCompatActivity() {

    /**
     * Filled in onCreate. It stays empty when the extra is blank and there is no current profile,
     * and in that case submitReview skips the diary record.
     */
    private var babyId = ""

    /**
     * Current wizard page. The nav handlers keep it within 1..3, and updateStepUi shows the panel
     * that matches it.
     */
    private var step = 1
    private var selectedWeather = OutingWeather.BREEZY
    /**
     * The defaults here are replaced in onCreate by the clamped intent extras. The same numbers
     * are also the intent() defaults.
     */
    private var durationMin = 30
    private var sniffMin = 10
    private var distanceMeters = 1400

    /**
     * A linked set keeps tap order, so stimuliTags and the engine input list stimuli in the order
     * they were picked. OPEN_GRASS starts preselected and can be toggled off, so the set may end
     * up empty.
     */
    private val selectedStimuli = linkedSetOf(StimulusTag.OPEN_GRASS)
    private var selectedPoop = PoopStatus.NORMAL
    /**
     * Mood score from 1 to 5, set only by the mood row.
     */
    private var moodRating = 4

    /**
     * A new mock repository is created for each activity instance and is used only by
     * submitReview.
     */
    private val syncRepo = MockOutingSyncRepository()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        SystemBars.enableEdgeToEdge(this)
        setContentView(R.layout.activity_outing_review_wizard)

        SystemBars.applySystemBarInsets(findViewById(R.id.wizard_top_bar), top = true, bottom = false, usePadding = true)
        SystemBars.applySystemBarInsets(findViewById(R.id.wizard_bottom_bar), top = false, bottom = true, usePadding = true)

        // A blank or missing extra falls back to the current profile's id, or to "" when there is
        // no profile.
        babyId = intent.getStringExtra(EXTRA_BABY_ID).orEmpty().ifBlank { PetProfileStore.getCurrentProfile()?.id.orEmpty() }
        durationMin = intent.getIntExtra(EXTRA_DURATION_MIN, 30).coerceIn(5, 180)
        distanceMeters = intent.getIntExtra(EXTRA_DISTANCE_M, 1400).coerceIn(100, 20_000)
        // Sniff time is clamped after duration, so it can never exceed it. For example, extras of
        // 300 and 200 become durationMin 180 and sniffMin 180.
        sniffMin = intent.getIntExtra(EXTRA_SNIFF_MIN, 10).coerceIn(0, durationMin)

        findViewById<View>(R.id.btn_back).setOnClickListener { finish() }
        // setContentView has already run, so setupSteppers' first sync can call updatePreview
        // safely. The trailing updatePreview repeats that with everything rendered.
        setupSteppers()
        renderWeatherChoices()
        renderStimuliChoices()
        renderPoopChoices()
        renderMoodChoices()
        setupNavButtons()
        updateStepUi()
        updatePreview()
    }

    private fun setupSteppers() {
        val tvDur = findViewById<TextView>(R.id.tv_dur_val)
        val tvSniff = findViewById<TextView>(R.id.tv_sniff_val)
        val tvDist = findViewById<TextView>(R.id.tv_dist_val)
        // Shared refresher for all six stepper buttons. It rewrites the three value labels and the
        // comfort preview after each change.
        fun sync() {
            tvDur.text = "${durationMin}分"
            tvSniff.text = "${sniffMin}分"
            tvDist.text = "${distanceMeters}m"
            updatePreview()
        }
        sync()

        findViewById<View>(R.id.btn_dur_minus).setOnClickListener {
            durationMin = (durationMin - 5).coerceAtLeast(5)
            // Shrinking the duration pulls sniff time down with it. Duration 10 and sniff 10,
            // after a minus, become 5 and 5.
            sniffMin = sniffMin.coerceAtMost(durationMin)
            sync()
        }
        findViewById<View>(R.id.btn_dur_plus).setOnClickListener {
            durationMin = (durationMin + 5).coerceAtMost(180)
            sync()
        }
        findViewById<View>(R.id.btn_sniff_minus).setOnClickListener {
            // Sniff time moves in 2-minute steps with a floor of 0.
            sniffMin = (sniffMin - 2).coerceAtLeast(0)
            sync()
        }
        findViewById<View>(R.id.btn_sniff_plus).setOnClickListener {
            // Capped at the current duration, so duration 5 with sniff 4 plus 2 gives 5, not 6.
            sniffMin = (sniffMin + 2).coerceAtMost(durationMin)
            sync()
        }
        findViewById<View>(R.id.btn_dist_minus).setOnClickListener {
            // Steps of 200 m within 100..20,000. From 300, a minus lands on 100, and a later minus
            // stays at 100.
            distanceMeters = (distanceMeters - 200).coerceAtLeast(100)
            sync()
        }
        findViewById<View>(R.id.btn_dist_plus).setOnClickListener {
            distanceMeters = (distanceMeters + 200).coerceAtMost(20_000)
            sync()
        }
    }

    private fun renderWeatherChoices() {
        val grid = findViewById<LinearLayout>(R.id.ll_weather_grid)
        // Every tap rebuilds the whole grid, so old rows must be cleared first or the pills would
        // pile up.
        grid.removeAllViews()
        renderTwoColPills(
            container = grid,
            items = OutingWeather.ALL,
            labelOf = { it.label },
            isSelected = { it == selectedWeather },
            onTap = {
                selectedWeather = it
                renderWeatherChoices()
                updatePreview()
            },
        )
    }

    private fun renderStimuliChoices() {
        val grid = findViewById<LinearLayout>(R.id.ll_stimuli_grid)
        grid.removeAllViews()
        renderTwoColPills(
            container = grid,
            items = StimulusTag.ALL,
            labelOf = { it.label },
            isSelected = { it in selectedStimuli },
            onTap = {
                if (it in selectedStimuli) selectedStimuli.remove(it) else selectedStimuli.add(it)
                renderStimuliChoices()
                updatePreview()
            },
        )
    }

    private fun renderPoopChoices() {
        val grid = findViewById<LinearLayout>(R.id.ll_poop_grid)
        grid.removeAllViews()
        renderTwoColPills(
            container = grid,
            items = PoopStatus.ALL,
            labelOf = { it.label },
            isSelected = { it == selectedPoop },
            onTap = {
                selectedPoop = it
                renderPoopChoices()
                updatePreview()
            },
        )
    }

    private fun renderMoodChoices() {
        val row = findViewById<LinearLayout>(R.id.ll_mood_row)
        row.removeAllViews()
        // The labels are indexed by rating minus one. The loop below relies on exactly five
        // entries.
        val labels = listOf("1 紧张", "2 警惕", "3 平稳", "4 开心", "5 超嗨")
        val vPad = dp(8)
        for (i in 1..5) {
            val selected = i == moodRating
            val tv = TextView(this).apply {
                text = labels[i - 1]
                gravity = Gravity.CENTER
                textSize = 12f
                setPadding(dp(4), vPad, dp(4), vPad)
                setBackgroundResource(if (selected) R.drawable.bg_pill_chip_on else R.drawable.bg_pill_chip_off)
                setTextColor(ContextCompat.getColor(this@OutingReviewWizardActivity, if (selected) R.color.white else R.color.text_primary))
                layoutParams = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f).apply {
                    // Only pills after the first get a leading gap, so the row has no margin at
                    // its start.
                    if (i > 1) marginStart = dp(6)
                }
                setOnClickListener {
                    moodRating = i
                    renderMoodChoices()
                    updatePreview()
                }
            }
            row.addView(tv)
        }
    }

    /** 两列胶囊网格。 */
    private fun <T> renderTwoColPills(
        container: LinearLayout,
        items: List<T>,
        labelOf: (T) -> String,
        isSelected: (T) -> Boolean,
        onTap: (T) -> Unit,
    ) {
        // Lays out the items two per row. With 5 items the rows are [0,1], [2,3] and [4]. The last
        // pill has weight 1 and sits alone, so it stretches across the whole row.
        var i = 0
        while (i < items.size) {
            val row = LinearLayout(this).apply {
                orientation = LinearLayout.HORIZONTAL
                layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                ).apply {
                    // i still holds the row's first index here, so only the first row has no top
                    // gap.
                    if (i > 0) topMargin = dp(8)
                }
            }
            for (col in 0..1) {
                val index = i + col
                // Skips the missing second column of an odd-sized list rather than adding an empty
                // cell.
                if (index >= items.size) continue
                val item = items[index]
                val selected = isSelected(item)
                val tv = TextView(this).apply {
                    text = labelOf(item)
                    gravity = Gravity.CENTER
                    textSize = 13f
                    setPadding(dp(12), dp(12), dp(12), dp(12))
                    setBackgroundResource(if (selected) R.drawable.bg_pill_chip_on else R.drawable.bg_pill_chip_off)
                    setTextColor(
                        ContextCompat.getColor(
                            this@OutingReviewWizardActivity,
                            if (selected) R.color.white else R.color.text_primary,
                        ),
                    )
                    layoutParams = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f).apply {
                        // The gap goes on the right-hand pill, so the two equal-weight cells are
                        // separated by 8dp.
                        if (col == 1) marginStart = dp(8)
                    }
                    setOnClickListener { onTap(item) }
                }
                row.addView(tv)
            }
            container.addView(row)
            i += 2
        }
    }

    private fun setupNavButtons() {
        val btnPrev = findViewById<TextView>(R.id.btn_prev_step)
        val btnNext = findViewById<TextView>(R.id.btn_next_step)
        btnPrev.setOnClickListener {
            // Already on the first page, so there is nowhere to go back to.
            if (step <= 1) return@setOnClickListener
            step--
            updateStepUi()
        }
        btnNext.setOnClickListener {
            // Steps 1 and 2 only advance. On step 3 the same button submits.
            if (step < 3) {
                step++
                updateStepUi()
                return@setOnClickListener
            }
            submitReview()
        }
    }

    private fun updateStepUi() {
        findViewById<View>(R.id.panel_step_1).visibility = if (step == 1) View.VISIBLE else View.GONE
        findViewById<View>(R.id.panel_step_2).visibility = if (step == 2) View.VISIBLE else View.GONE
        findViewById<View>(R.id.panel_step_3).visibility = if (step == 3) View.VISIBLE else View.GONE

        // Progress segments fill cumulatively: on step 2 the first and second segments are on and
        // the third is off.
        findViewById<View>(R.id.prog_step_1).setBackgroundResource(
            if (step >= 1) R.drawable.bg_segment_on else R.drawable.bg_segment_off,
        )
        findViewById<View>(R.id.prog_step_2).setBackgroundResource(
            if (step >= 2) R.drawable.bg_segment_on else R.drawable.bg_segment_off,
        )
        findViewById<View>(R.id.prog_step_3).setBackgroundResource(
            if (step >= 3) R.drawable.bg_segment_on else R.drawable.bg_segment_off,
        )

        findViewById<TextView>(R.id.tv_step_badge).text = "第 $step / 3 步"
        val subtitle = when (step) {
            1 -> "步骤一：天气体感、时长与自由嗅闻"
            2 -> "步骤二：环境刺激源与排便状态"
            else -> "步骤三：情绪打分、观察备注并提交同步"
        }
        findViewById<TextView>(R.id.tv_step_subtitle).text = subtitle
        // Back is hidden on step 1, and the next button's caption changes to the submit text on
        // step 3.
        findViewById<View>(R.id.btn_prev_step).visibility = if (step > 1) View.VISIBLE else View.GONE
        findViewById<TextView>(R.id.btn_next_step).text = if (step < 3) "下一步" else "保存并模拟云端同步"
    }

    private fun updatePreview() {
        // Scores the current field values without saving anything. It runs after every input
        // change.
        val r = OutingComfortEngine.evaluate(
            OutingComfortEngine.OutingInput(
                weather = selectedWeather,
                durationMin = durationMin,
                distanceMeters = distanceMeters,
                sniffMinutes = sniffMin,
                moodRating = moodRating,
                stimuli = selectedStimuli.toList(),
                poopStatus = selectedPoop,
            ),
        )
        val ring = findViewById<PetRingProgressView>(R.id.ring_preview)
        // The ring's progress is score / 100, so a score of 80 fills 0.8 of it.
        ring.setProgress(r.score / 100f)
        ring.setCenterText(r.score.toString(), "舒适度")
        // Any levelCode other than "GOOD" or "WARN" gets the alert colour.
        val color = when (r.levelCode) {
            "GOOD" -> ContextCompat.getColor(this, R.color.badge_good_text)
            "WARN" -> ContextCompat.getColor(this, R.color.badge_warn_text)
            else -> ContextCompat.getColor(this, R.color.badge_alert_text)
        }
        ring.setRingColor(color)
        findViewById<TextView>(R.id.tv_preview_grade).text = "实时评估：${r.grade}（${r.score}分）"
        findViewById<TextView>(R.id.tv_preview_summary).text = r.summary
        findViewById<TextView>(R.id.tv_preview_advice).text = "避坑建议：${r.advice}"
    }

    private fun submitReview() {
        val btnNext = findViewById<TextView>(R.id.btn_next_step)
        // The button is disabled before any saving, so further taps during the sync do not call
        // submitReview again.
        btnNext.isEnabled = false
        btnNext.text = getString(R.string.hw_outing_syncing)

        val now = System.currentTimeMillis()
        // Scores again from the same fields, so the saved score matches the last preview.
        val eval = OutingComfortEngine.evaluate(
            OutingComfortEngine.OutingInput(
                weather = selectedWeather,
                durationMin = durationMin,
                distanceMeters = distanceMeters,
                sniffMinutes = sniffMin,
                moodRating = moodRating,
                stimuli = selectedStimuli.toList(),
                poopStatus = selectedPoop,
            ),
        )
        // The note is trimmed. An absent text becomes "".
        val observation = findViewById<EditText>(R.id.et_outing_note).text?.toString()?.trim().orEmpty()
        // The record's syncStatus is PENDING. The id comes from OutingReviewStore.newId and is
        // reused for the diary record and for the detail screen.
        val review = OutingReviewRecord(
            id = OutingReviewStore.newId(),
            babyId = babyId,
            dayKey = PetLocalAnalytics.dayKey(now),
            timestampMs = now,
            weather = selectedWeather.name,
            durationMin = durationMin,
            distanceMeters = distanceMeters,
            sniffMinutes = sniffMin,
            moodRating = moodRating,
            stimulusTags = selectedStimuli.map { it.name },
            poopStatus = selectedPoop.name,
            comfortScore = eval.score,
            comfortGrade = eval.grade,
            advice = eval.advice,
            note = observation,
            syncStatus = OutingSyncStatus.PENDING.name,
            syncReceiptId = "",
            syncedAtMs = 0L,
            isDemo = false,
        )
        // Saved before the sync starts, so the local copy exists whatever the receipt says.
        OutingReviewStore.save(review)

        // A diary entry is added only when a baby id is known. Its id is "rec_" plus the review
        // id, and with an empty note it falls back to the engine's summary.
        if (babyId.isNotBlank()) {
            PetProfileStore.addRecord(
                PetRecord(
                    id = "rec_${review.id}",
                    babyId = babyId,
                    recordType = "DIARY",
                    category = "WALK",
                    occurredAtMs = now,
                    title = "外出复盘 · ${eval.grade}（${eval.score}分）",
                    content = observation.ifBlank { eval.summary },
                    mood = if (moodRating >= 4) "HAPPY" else "NORMAL",
                    tags = listOf("外出复盘", selectedWeather.label),
                    photoUris = emptyList(),
                    location = "",
                    metrics = mapOf(
                        "score" to eval.score.toFloat(),
                        "duration" to durationMin.toFloat(),
                    ),
                    isDemo = false,
                ),
            )
        }

        // Runs in lifecycleScope, so the wait is cancelled if the activity is destroyed. The
        // toast, the navigation and finish happen only after syncRecord returns.
        lifecycleScope.launch {
            val receipt = syncRepo.syncRecord(review.id, now)
            Toast.makeText(
                this@OutingReviewWizardActivity,
                "已落盘 · 同步回执 ${receipt.receiptId}",
                Toast.LENGTH_LONG,
            ).show()
            startActivity(OutingDetailActivity.intent(this@OutingReviewWizardActivity, review.id))
            finish()
        }
    }

    /**
     * Converts dp to pixels and truncates. At a density of 2.75, dp(8) is 22.
     */
    private fun dp(v: Int): Int = (v * resources.displayMetrics.density).toInt()

    companion object {
        private const val EXTRA_BABY_ID = "extra_baby_id"
        private const val EXTRA_DURATION_MIN = "extra_duration_min"
        private const val EXTRA_DISTANCE_M = "extra_distance_m"
        private const val EXTRA_SNIFF_MIN = "extra_sniff_min"

        // Builds the launch intent. onCreate clamps the values it carries, so out-of-range
        // arguments are tolerated.
        fun intent(
            context: Context,
            babyId: String,
            durationMin: Int = 30,
            distanceMeters: Int = 1400,
            sniffMinutes: Int = 10,
        ): Intent = Intent(context, OutingReviewWizardActivity::class.java)
            .putExtra(EXTRA_BABY_ID, babyId)
            .putExtra(EXTRA_DURATION_MIN, durationMin)
            .putExtra(EXTRA_DISTANCE_M, distanceMeters)
            .putExtra(EXTRA_SNIFF_MIN, sniffMinutes)
    }
}
