/*
 * The launcher. A first launch asks for privacy consent: agreeing is remembered and the app goes
 * on, disagreeing closes it. Going on takes the current pet from PetStarterSeed and seeds its
 * demo outings and training logs. The home shows the last 7 days' comfort chart, a stats line,
 * the active course's progress, a button that opens the review wizard and the bottom tabs. It is
 * drawn in onResume, so it shows what the other screens changed, and once right after consent.
 */
package com.dalvaren.maoqiudaily.ui.main

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.dalvaren.maoqiudaily.R
import com.dalvaren.maoqiudaily.domain.OutingComfortEngine
import com.dalvaren.maoqiudaily.domain.TrainingPlanEngine
import com.dalvaren.maoqiudaily.ui.daily.OutingDetailActivity
import com.dalvaren.maoqiudaily.ui.daily.OutingReviewWizardActivity
import com.dalvaren.maoqiudaily.ui.privacy.PrivacyGuideDialog
import com.dalvaren.maoqiudaily.ui.profile.SettingsActivity
import com.dalvaren.maoqiudaily.ui.widget.BottomNavTabView
import com.dalvaren.maoqiudaily.ui.widget.OutingTrendChartView
import com.dalvaren.maoqiudaily.util.MMKVStore
import com.dalvaren.maoqiudaily.util.OutingReviewStore
import com.dalvaren.maoqiudaily.util.PetLocalAnalytics
import com.dalvaren.maoqiudaily.util.PetStarterSeed
import com.dalvaren.maoqiudaily.util.SystemBars
import com.dalvaren.maoqiudaily.util.TrainingPlanStore
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit

class MainActivity : AppCompatActivity() {

    /** Empty until consent is given and the current pet is known. */
    private var petId = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        SystemBars.enableEdgeToEdge(this)
        setContentView(R.layout.activity_main)
        SystemBars.applySystemBarInsets(findViewById(R.id.main_top_bar), bottom = false, usePadding = true)
        SystemBars.applySystemBarInsets(findViewById(R.id.main_bottom_bar), top = false, usePadding = true)

        findViewById<View>(R.id.btn_main_new_review).setOnClickListener {
            startActivity(OutingReviewWizardActivity.intent(this, petId))
        }
        findViewById<BottomNavTabView>(R.id.tab_daily).apply {
            bind(R.drawable.ic_tab_daily, "日常")
            isSelected = true
        }
        findViewById<BottomNavTabView>(R.id.tab_profile).apply {
            bind(R.drawable.ic_tab_profile, "我的")
            setOnClickListener { startActivity(SettingsActivity.intent(this@MainActivity)) }
        }

        if (MMKVStore.getBoolean(KEY_PRIVACY_AGREED, false)) {
            goOn()
        } else {
            PrivacyGuideDialog.show(
                this,
                onAgreed = {
                    MMKVStore.putBoolean(KEY_PRIVACY_AGREED, true)
                    goOn()
                    // The activity is already resumed behind the dialog, so draw the home now.
                    renderHome()
                },
                onDisagreed = { finish() },
            )
        }
    }

    override fun onResume() {
        super.onResume()
        if (petId.isNotBlank()) renderHome()
    }

    private fun goOn() {
        petId = PetStarterSeed.ensureStarter().id
        OutingReviewStore.ensureDemoSeeded(petId)
        TrainingPlanStore.ensureDemoSeeded(petId)
    }

    private fun renderHome() {
        val now = System.currentTimeMillis()
        // Oldest first: six days ago through today.
        val days = (6 downTo 0).map { now - TimeUnit.DAYS.toMillis(it.toLong()) }
        val dayKeys = days.map { PetLocalAnalytics.dayKey(it) }
        // getReviews is newest first, so each day keeps its newest review.
        val weekReviews = OutingReviewStore.getReviews(petId).filter { it.dayKey in dayKeys }
        val dayReviews = dayKeys.map { key -> weekReviews.firstOrNull { it.dayKey == key } }
        val labelFormat = SimpleDateFormat("MM/dd", Locale.US)

        val chart = findViewById<OutingTrendChartView>(R.id.main_trend_chart)
        chart.setData(
            days.mapIndexed { i, ms ->
                OutingTrendChartView.DayPoint(labelFormat.format(Date(ms)), dayReviews[i]?.comfortScore ?: 0, dayReviews[i] != null)
            },
        )
        chart.onPointSelected = { index, _ ->
            dayReviews[index]?.let { startActivity(OutingDetailActivity.intent(this, it.id)) }
        }

        val stats = OutingComfortEngine.summarizeRecent(weekReviews)
        findViewById<TextView>(R.id.tv_main_stats).text =
            "近 7 天外出 ${stats.totalSessions} 次 · 平均 ${stats.averageScore} 分 · 最佳 ${stats.bestScore} 分 · " +
                "敏感 ${stats.sensitiveCount} 次 · 共 ${stats.totalMinutes} 分钟"

        val course = TrainingPlanEngine.courseById(TrainingPlanStore.getActiveCourseId(petId))
        val progress = TrainingPlanEngine.computeProgress(course, TrainingPlanStore.getLogs(petId))
        findViewById<TextView>(R.id.tv_main_training).text =
            "${course.titleZh} · ${progress.stageLabel} · ${progress.progressPercent}%"
    }

    companion object {
        private const val KEY_PRIVACY_AGREED = "yy_privacy_agreed"
    }
}
